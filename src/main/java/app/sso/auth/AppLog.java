/*
 * Writes library log messages to logcat and, for the "_SSOPER_" tag, also to a file on external
 * storage. Every public entry point goes through logInternal. logInternal does nothing unless
 * environment is something other than "production" and enabled is true. When it runs, it prefixes
 * the message with the first caller frame found outside callerClassName, optionally writes the
 * file line, and then maps the level onto a logcat call. All state is static and shared by the
 * whole process.
 */
package app.sso.auth;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/***********************************************
 * Component Source Information
 * - Name : AppLog
 * - Description : Log output to logcat and, optionally, to a file. Nothing is logged in the production environment.
 * ********************************************/

public class AppLog {
	public static String getTag() {
		return "_SSOLib_";
	}

	public enum LogLevel {
		DEBUG,
		INFO,
		ERROR,
		WARN,
		VERBOSE,
	}
	
	/**
	 * Must be set to true, and environment changed from its "production" default, before any
	 * message is written.
	 */
	public static boolean enabled;
	/**
	 * Frames of this class are skipped when locating the caller. If null, it is set to AppLog's
	 * own name on first use. Setting another class name makes the prefix point past that class's
	 * frames instead.
	 */
	public static String callerClassName;

	public static boolean fileLoggingEnabled;
	/**
	 * Created for each file write and closed and cleared right after it, so it is non-null only
	 * inside the synchronized block below.
	 */
	public static FileHandler fileHandler;
	public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
	/**
	 * When null, the file is named just "_sso.log".
	 */
	public static String logFileName = null;

    public static String environment = "production";

	public static void logInternal(LogLevel level, String tag, String msg)
	{
		if ("production".equalsIgnoreCase(environment)) {
		    return;
        }

		if (enabled == false) return;
		
		String info = msg;	// call back trace info
		boolean traceResolved = false;

		try {
			// 메시지 앞에 [Class name::Method name(Line number)] 가 붙어야 함
			String callInfo = "";
			StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
			// Two-phase scan: first find a frame of callerClassName, then stop at the next frame
			// of any other class, which is the caller.
			int searchStatus = 0;	// 0: looking for the log class, 1: looking for the first frame outside it
			int serviceTraceIndex = 0;
			// Only one frame is reported; a larger value would append deeper frames separated by "
			// << ".
			int invoked_depth = 1;
			for (int i = 0; i < stackTraces.length; i++) {
				// line number < class name::method
				if (searchStatus == 0) {
					if (callerClassName == null) callerClassName = AppLog.class.getName();
					if (stackTraces[i].getClassName().equals(callerClassName) == true) {
						searchStatus++;
					}
				}
				else if (searchStatus == 1) {
					if (callerClassName == null) callerClassName = AppLog.class.getName();
					if (stackTraces[i].getClassName().equals(callerClassName) == false) {
						serviceTraceIndex = i;
						break;
					}
				}
			}
			
			// If the scan finds no caller, serviceTraceIndex stays 0 and the top frame is used.
			// Example: 10 frames with the caller at index 4 gives min(10 - 4, 1) = 1 frame.
			int callDepth = stackTraces.length - serviceTraceIndex;
			callDepth = (callDepth >= invoked_depth ? invoked_depth : callDepth);
			for (int i = serviceTraceIndex; i < serviceTraceIndex + callDepth; i++) {
				if (i == serviceTraceIndex) {
					callInfo = stackTraces[i].getClassName() + "::" + stackTraces[i].getMethodName() + "(" + stackTraces[i].getLineNumber() + ")";
				}
				else {
					callInfo += " << " + stackTraces[i].getClassName() + "::" + stackTraces[i].getMethodName() + "(" + stackTraces[i].getLineNumber() + ")";
				}
			}
			
			// An empty stack trace leaves callInfo empty, so the message goes out without a
			// prefix.
			if (callInfo.length() > 0) {
				info = "[" + callInfo + "] " + msg;
			}
			// The file branch requires this flag, so a failed trace lookup skips the file line but
			// still reaches logcat.
			traceResolved = true;
		}
		catch (Exception e) {
			// 로그 찍다가 오류 나면 안 됨
		}
		
		try {
			if (traceResolved && ("production".equalsIgnoreCase(environment) ? false : fileLoggingEnabled) && "_SSOPER_".equalsIgnoreCase(tag)) {
				// Serializes creating, writing and closing the shared handler across threads.
				synchronized (AppLog.class) {
				if (fileHandler == null) {
					// Create the log directory
					File saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "ssolog");
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
					// logger initialize
					fileHandler = new FileHandler(Environment.getExternalStorageDirectory()
							+ File.separator + "ssolog" + File.separator + (logFileName != null ? logFileName : "") + "_" + "sso.log",
							3 * 1024 * 1024,
							1,
							true);
					
					// The timestamp is taken when the record is formatted; the message already
					// ends with its own newline.
					fileHandler.setFormatter(new Formatter() {
						@Override
						public String format(LogRecord record) {
							Date ts = new Date();
							return new StringBuilder(80)
									.append(timestampFormat.format(ts))
									.append(record.getMessage())
									.toString();
						}
					});

				}
				
				// The file is opened and closed for every message
				fileHandler.publish(new LogRecord(Level.ALL, info + "\n"));
				
				// Closing after every write releases the file; the next message reopens it in
				// append mode with the 3 MB, single-file limit.
				fileHandler.flush();
				fileHandler.close();
				fileHandler = null;
				}
			}
		}
		catch (Exception e) {
			// 로그 찍다가 오류 나면 안 됨
		}
		
		if (!"production".equalsIgnoreCase(environment)) {
			// WARN is written with Log.i, not Log.w.
			switch (level) {
			case DEBUG:
				Log.d(tag, info);
				break;
			case ERROR:
				Log.e(tag, info);
				break;
			case INFO:
			case WARN:
				Log.i(tag, info);
				break;
			case VERBOSE:
				Log.v(tag, info);
				break;
			}
		}
	}
	
	public static void logDebugWithTag(String tag, String msg) {
		logInternal(LogLevel.DEBUG, tag, msg);
	}
	
	public static void logDebug(String msg) {
		logInternal(LogLevel.DEBUG, getTag(), msg);
	}
	
	/**
	 * Produces a comma-separated line that starts with a comma, e.g. ",API Call,success,app,...";
	 * the early production check skips building the string at all.
	 */
	public static void logApiCall(String tag, String api_code, String result, String client_id, String etc) {
	    if ("production".equalsIgnoreCase(environment) == true) return;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder
		.append(",").append(api_code).append(",")
		.append(result).append(",")
		.append(client_id).append(",")
		.append(etc);
		
		logInternal(LogLevel.DEBUG, tag, strBuilder.toString());
	}

	public static void logError(String msg) {
		logInternal(LogLevel.ERROR, getTag(), msg);
	}

	public static void logInfo(String msg) {
		logInternal(LogLevel.INFO, getTag(), msg);
	}
	
	public static void logWarn(String msg) {
		logInternal(LogLevel.WARN, getTag(), msg);
	}
}
