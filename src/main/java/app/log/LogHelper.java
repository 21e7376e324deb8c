package app.log;

import android.util.Log;

import app.util2.Logger;

/**
 * Error lines that name the object concerned (a file, a folder) after the message.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void logError(String message, Object subject, String tag) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error(tag, message + subject);
        }
    }
}
