package kd.sit.hcsi.common.constants;

/**
 * Constants of the social insurance file.
 */
public interface SinsurFileConstants {
}
