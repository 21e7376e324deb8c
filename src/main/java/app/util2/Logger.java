package app.util2;

/**
 * The app's static logger under the name most callers import: the same logger as Logger2 (levels,
 * sinks, logcat, and its short forms such as e and warnWithException).
 */
public class Logger extends Logger2 {

    private Logger() {
    }
}
