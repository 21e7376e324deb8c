package app.util2;

import android.util.Log;

/**
 * A logger bound to one name, written through {@link Logger2} with the name as its filter.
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
        return Logger2.isLoggable(Log.DEBUG);
    }

    public boolean isInfoEnabled() {
        return Logger2.isLoggable(Log.INFO);
    }

    public boolean isWarnEnabled() {
        return Logger2.isLoggable(Log.WARN);
    }

    public boolean isErrorEnabled() {
        return Logger2.isLoggable(Log.ERROR);
    }

    public void debug(String msg) {
        Logger2.debug(name, msg);
    }

    public void info(String msg) {
        Logger2.info(name, msg);
    }

    public void warn(String msg) {
        Logger2.warn(name, msg);
    }

    public void warn(String msg, Throwable t) {
        Logger2.warn(name, msg, t);
    }

    public void error(String msg) {
        Logger2.error(name, msg);
    }

    public void error(String msg, Throwable t) {
        Logger2.error(name, msg, t);
    }
}
