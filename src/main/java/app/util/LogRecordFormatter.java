/*
 * Formats each record for a FileLogger as the current time in the shared timestamp pattern,
 * followed by the record's message text.
 */
package app.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogRecordFormatter extends Formatter {

	public final AppLogger.FileLogger owner;
	public LogRecordFormatter(AppLogger.FileLogger logger) {
		owner = logger;
	}

	@Override
	public String format(LogRecord record) {	

		owner.curDate.setTime(System.currentTimeMillis());
		return AppLogger.FileLogger.s_dateFormat.format(owner.curDate) + record.getMessage(); 
	}
}
