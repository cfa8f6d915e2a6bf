// Stand-in for the host platform's logger interface.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void debug(String message);

    void error(String message);

    /** Replaces each "{}" in the format with the next argument. */
    void error(String format, Object... args);
}
