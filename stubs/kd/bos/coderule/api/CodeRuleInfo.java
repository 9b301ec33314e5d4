// Stands in for the host platform's code rule.
package kd.bos.coderule.api;

public class CodeRuleInfo {
}
