// Stands in for the host platform's string utilities.
package kd.sit.sitbp.common.util;

import java.util.Objects;

public class SITStringUtils {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
