package app.util2;

import android.os.Process;
import android.util.Log;

import app.base.AppContext;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's static logger: writes to logcat and passes each written message to the registered
 * sinks (levels, sinks, logcat, and short forms such as e and warnWithException).
 * Level checks use minLevel, not defaultLevel.
 */
public class Logger {

    private Logger() {
    }

	public static int defaultLevel;
	/**
	 * Volatile because the level shortcuts read it without holding the lock. Only
	 * recomputeMinLevel refreshes it, so call that after every change to subscribers or
	 * defaultLevel.
	 */
	public static volatile int minLevel;
	public static String tag;

	public static final CopyOnWriteArrayList<SinkEntry> subscribers;

	/**
	 * receiver of log messages
	 * 
	 */
	public static interface LogSink {
		/** Receives one written message: the writing thread's id, its level and the text. */
		void onResult(int tid, int level, String msg);
	}

	/**
	 * notify log message with level and message
	 * 
	 * @param level
	 *            LOG_LEVEL
	 * @param msg
	 *            logging message
	 */
	public static void notifySubscribers(int level, String msg) {
		final int tid = Process.myTid();
		for (SinkEntry e : subscribers) {
			// A sink gets a message when its own level is at or below the message level. For
			// example, a sink at Log.WARN gets WARN and ERROR but not INFO.
			if (e.level <= level) { // if (level > lowestlevel) => don't report
				e.sink.onResult(tid, level, msg);
			}
		}
	}

	/**
	 * Sets minLevel to the lowest of defaultLevel and all sink levels. With the default of 7 and
	 * one sink at Log.DEBUG (3), minLevel becomes 3, so debug messages also reach logcat.
	 */
	public static void recomputeMinLevel() {
		int lowest = defaultLevel;
		for (SinkEntry e : subscribers) {
			// means upper level
			if (e.level < lowest) {
				lowest = e.level;
			}
		}
		// cache in minLevel
		minLevel = lowest;
	}

	/**
	 * log message with info level
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void info(String filter, String msg) {
		if (minLevel <= Log.INFO) {
			log(getTag(), filter, msg, Log.INFO, null, false);
		}
	}

	/**
	 * log message with warning level
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void warn(String filter, String msg) {
		if (minLevel <= Log.WARN) {
			log(getTag(), filter, msg, Log.WARN, null, false);
		}
	}

	/**
	 * log message with warning level and error
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void warn(String filter, String msg, Throwable e) {
		if (minLevel <= Log.WARN) {
			log(getTag(), filter, msg, Log.WARN, e, false);
		}
	}

	/**
	 * Fetched lazily. If the lookup throws, tag stays null and the lookup is tried again on the
	 * next call.
	 */
	public static String getTag() {
		if (tag == null) {
			try {
				tag = AppContext.instance.getLogTag();
			} catch (Exception e){

			}
		}

		return tag;
	}

	/**
	 * log message with info level and error
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void info(String filter, String msg, Throwable e) {
		if (minLevel <= Log.INFO) {
			log(getTag(), filter, msg, Log.INFO, e, false);
		}
	}

	/**
	 * log message with error level
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void error(String filter, String msg) {
		if (minLevel <= Log.ERROR) {
			log(getTag(), filter, msg, Log.ERROR, null, false);
		}
	}

	/**
	 * check whether a level is loggable
	 * 
	 * @param level
	 *            LOG_LEVEL
	 * @return true if the level is loggable. False if the level is not loggable
	 */
	public static boolean isLoggable(int level) {
		return minLevel <= level;
	}

	/**
	 * log message with debug level
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 */
	public static void debug(String filter, String msg) {
		if (minLevel <= Log.DEBUG) {
			log(getTag(), filter, msg, Log.DEBUG, null, false);
		}
	}

	/**
	 * log message with error level and stack trace (Exception, Throwable, Error
	 * etc...)
	 * 
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 * @param t
	 *            Throwable (Exception, Throwable, Error etc..)
	 */
	public static void error(String filter, String msg, Throwable t) {
		if (minLevel <= Log.ERROR) {
			log(getTag(), filter, msg, Log.ERROR, t, false);
		}
	}

	private static final int MAX_LOG_LENGTH = 3000;

	/**
	 * log message with the given level
	 * 
	 * @param tag
	 *            filter tag
	 * @param filter
	 *            tag filter
	 * @param msg
	 *            logging message
	 * @param level
	 *            LOG_LEVEL
	 * @param e
	 *            Throwalble
	 * @param externalLog
	 *            true to log regardless of the current level
	 */
	public static synchronized void log(String tag, String filter, String msg, int level, Throwable e, boolean externalLog) {
		try {
			// Checked again here because callers may pass externalLog true to bypass minLevel.
			if (level < minLevel && !externalLog) {
				return;
			}
			StringBuilder logMsg = new StringBuilder();
			// filter tag
			logMsg.append("[").append(filter).append("]");
			logMsg.append(msg);
			if (e != null) {
				logMsg.append("\n");
				logMsg.append(Log.getStackTraceString(e));
			}
			int msgLen = logMsg.length();
			// Long messages go to logcat as several entries of at most 3000 chars. For example,
			// 7000 chars become 3000, 3000 and 1000. Sinks still get the whole message once.
			if (msgLen > MAX_LOG_LENGTH) {
				for (int i = 0; i < msgLen; i += MAX_LOG_LENGTH) {
					int start = i;
					int end = (start + MAX_LOG_LENGTH >= msgLen) ? msgLen : start + MAX_LOG_LENGTH;
					printToLogcat(tag, logMsg.substring(i, end), level);
				}
			} else {
				printToLogcat(tag, logMsg.toString(), level);
			}
			// report to sink objects
			notifySubscribers(level, logMsg.toString());
		} catch (Exception ex) {
			// In any case we don't want to the logger to throw up
		}
	}

	/**
	 * Only the five levels VERBOSE to ERROR are printed. Any other value, such as Log.ASSERT, is
	 * dropped without output.
	 */
	public static void printToLogcat(String tag, String msg, int level) {
		if (level == Log.DEBUG) {
			Log.d(tag, msg);
		} else if (level == Log.ERROR) {
			Log.e(tag, msg);
		} else if (level == Log.INFO) {
			Log.i(tag, msg);
		} else if (level == Log.VERBOSE) {
			Log.v(tag, msg);
		} else if (level == Log.WARN) {
			Log.w(tag, msg);
		}
	}

	public static class SinkEntry {
		final public LogSink sink;
		final public int level;

		public SinkEntry(LogSink sink, int level) {
			this.sink = sink;
			this.level = level;
		}
	}

	static {
		subscribers = new CopyOnWriteArrayList<SinkEntry>();
		// above Log.ERROR, so nothing is logged by default
		minLevel = defaultLevel = Log.ASSERT;
	}

	/** Writes an error message; the same as error(filter, msg). */
	public static void e(String filter, String msg) {
		error(filter, msg);
	}

	/** Writes an error with the exception that caused it; the same as error(filter, msg, t). */
	public static void errorWithException(String filter, String msg, Throwable t) {
		error(filter, msg, t);
	}

	/** Writes a warning with the exception that caused it; the same as warn(filter, msg, e). */
	public static void warnWithException(String filter, String msg, Throwable e) {
		warn(filter, msg, e);
	}

	/** Writes a warning with the exception that caused it; the same as warn(filter, msg, e). */
	public static void warnWithThrowable(String filter, String msg, Throwable e) {
		warn(filter, msg, e);
	}
}
