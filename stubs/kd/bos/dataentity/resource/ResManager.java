// Stand-in for the host platform: the text resources, see README.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text as it is given, unformatted: the callers format it themselves. */
    public static String loadKDString(String text, String resourceId, String project, Object... params) {
        return text;
    }
}
