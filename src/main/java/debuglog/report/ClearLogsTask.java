/*
 * Turns off server reporting, deletes every stored debug log row and cancels the scheduled report
 * work, in that order.
 */
package debuglog.report;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.util2.Logger;

import debuglog.db.DebugLogDatabaseHelper;
import debuglog.prefs.DebugLogPrefs;

import androidx.work.WorkManager;

public class ClearLogsTask implements Runnable {
    public final TDebugLogManager logManager;

    public ClearLogsTask(TDebugLogManager logManager) {
        this.logManager = logManager;
    }

    @Override
    public void run() {
        // The flag is written first and the cancel runs after the catch, so both happen even if
        // the database cannot be opened or the delete fails.
        DebugLogPrefs.getShared().setUseReportToServer(false);
        try {
            SQLiteDatabase db = DebugLogDatabaseHelper.getInstance().getDatabase(true);
            if (db != null) {
                // A null where-clause deletes all rows.
                db.delete(DebugLogDatabaseHelper.TABLE_NAME, null, null);
            }

        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("TDebugLogDAO",
                        "clearAllDebugLogs() failed ", e);
            }
        }

        WorkManager.getInstance(logManager.context).cancelUniqueWork("CBLibDebugReportWork");

    }
}
