/*
 * Runnable that only switches the stored server-reporting preference on; the manager passed to its
 * constructor is not kept.
 */
package debuglog.report;

import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import debuglog.prefs.DebugLogPrefs;

public class EnableReportTask implements Runnable {

    public EnableReportTask(TDebugLogManager cbLibDebugManager) {
    }

    @Override
    public void run() {
        DebugLogPrefs.getShared().setUseReportToServer(true);
    }
}
