package debuglog.report;

import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

public class SetReportTask implements Runnable {
    public final TDebugLogManager manager;
    public final boolean enabled;

    public SetReportTask(TDebugLogManager manager, boolean enabled) {
        this.manager = manager;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Delegates to the manager's scheduler, passing the flag captured at construction.
        manager.scheduleReportWork(enabled);
    }
}
