package debuglog.prefs;

import android.annotation.SuppressLint;

import app.prefs.BasePrefs;

/**
 * Singleton wrapper over the preferences store named tdebuglogreporter.
 */
public class DebugLogPrefs extends BasePrefs {
   /**
     * Instantiates the debug log prefs.
     */
    private DebugLogPrefs() {
        super("tdebuglogreporter");
    }

    /**
     * Gets the single instance of DebugLogPrefs.
     *
     * @return single instance of DebugLogPrefs
     */
    public static DebugLogPrefs getShared() {
        return PrefsHolder.INSTANCE;
    }

    public void setUseReportToServer(boolean use) {
        // ClearLogsTask sets this to false and EnableReportTask sets it to true.
        putBoolean("preference_key_use_report_debug_log_to_server", Boolean.valueOf(use));
    }

    public void setLastReportTime(long lastReportTime) {
        // Stores the value as given; no unit or clock is enforced here.
        putLong("preference_key_last_report_time", Long.valueOf(lastReportTime));
    }

    /**
     * Holder class for Prefs.
     */
    public static class PrefsHolder {
        /**
         * The Constant INSTANCE is Prefs object for singleton pattern.
         */
        @SuppressLint("StaticFieldLeak")
        public static final DebugLogPrefs INSTANCE = new DebugLogPrefs();
    }
}
