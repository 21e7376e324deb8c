package app.util2;

import android.util.Log;

/**
 * A logger bound to one name, written through {@link Logger} with the name as its filter.
 * Obtain one with {@link #get(String)} and keep it in a static field.
 */
public final class TagLogger {

    public final String name;

    private TagLogger(String name) {
        this.name = name;
    }

    public static TagLogger get(String name) {
        return new TagLogger(name);
    }

    public static TagLogger get(Class<?> clazz) {
        return new TagLogger(clazz.getName());
    }

    public boolean isDebugEnabled() {
        return Logger.isLoggable(Log.DEBUG);
    }

    public boolean isInfoEnabled() {
        return Logger.isLoggable(Log.INFO);
    }

    public boolean isWarnEnabled() {
        return Logger.isLoggable(Log.WARN);
    }

    public boolean isErrorEnabled() {
        return Logger.isLoggable(Log.ERROR);
    }

    public void debug(String msg) {
        Logger.debug(name, msg);
    }

    public void info(String msg) {
        Logger.info(name, msg);
    }

    public void warn(String msg) {
        Logger.warn(name, msg);
    }

    public void warn(String msg, Throwable t) {
        Logger.warn(name, msg, t);
    }

    public void error(String msg) {
        Logger.error(name, msg);
    }

    public void error(String msg, Throwable t) {
        Logger.error(name, msg, t);
    }
}
