// Stand-in for the host platform: a log, see README.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
