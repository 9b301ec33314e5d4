// Stands in for the host platform's resource manager: gives back the text, filled from args when there are any.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
