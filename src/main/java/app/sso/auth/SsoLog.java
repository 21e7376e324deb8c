package app.sso.auth;

import android.util.Log;

import app.util2.Logger;

/**
 * Logging of the SSO library, written through Logger under the library's tags.
 */
public final class SsoLog {

    /** The library's own tag. */
    public static final String TAG = "_SSOLib_";

    public enum Level {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        public final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private SsoLog() {
    }

    public static String getTag() {
        return TAG;
    }

    /** Logs msg under tag at level; a null msg is logged as "null". */
    public static void log(Level level, String tag, String msg) {
        if (!Logger.isLoggable(level.priority)) {
            return;
        }
        String text = String.valueOf(msg);
        switch (level) {
            case ERROR:
                Logger.error(tag, text);
                break;
            case WARN:
                Logger.warn(tag, text);
                break;
            case INFO:
                Logger.info(tag, text);
                break;
            default:
                Logger.debug(tag, text);
                break;
        }
    }

    public static void logDebug(String msg) {
        log(Level.DEBUG, TAG, msg);
    }

    public static void logInfo(String msg) {
        log(Level.INFO, TAG, msg);
    }

    public static void logWarn(String msg) {
        log(Level.WARN, TAG, msg);
    }

    public static void logError(String msg) {
        log(Level.ERROR, TAG, msg);
    }

    /**
     * One line about a call to the SSO server or into the SDK: "kind, result, packageName,
     * detail" under tag (the callers' "_SSOPER_").
     */
    public static void logApiCall(String tag, String kind, String result, String packageName, String detail) {
        log(Level.DEBUG, tag, kind + ", " + result + ", " + packageName + ", " + detail);
    }

    /** A named event of the library with its details. */
    public static void logEvent(String name, String detail) {
        log(Level.DEBUG, TAG, name + ": " + detail);
    }

    /** Logs the method that called the caller. */
    public static void logCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 4) {
            StackTraceElement e = trace[4];
            log(Level.DEBUG, TAG, "caller: " + e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
        }
    }
}
