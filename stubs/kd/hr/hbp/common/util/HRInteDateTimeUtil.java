// Stands in for the host platform's date formatting: "yyyy-MM-dd" for any entity and field.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {
    public static String formatDate(String entityName, String fieldName, Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
