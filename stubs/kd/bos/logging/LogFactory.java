// Stand-in for the host platform: logs to the console, see README.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return message -> System.out.println("[" + type.getSimpleName() + "] " + message);
    }
}
