package memo.export.snote.progress.notify.adapter;

import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.memo.impl.SamsungSnote1Exporter;

/**
 * Progress context of one S Note export: the exporter, the notifier it reports to, the count
 * already reported before this exporter started (offset) and the grand total.
 */
public class ExportProgress implements SamsungSnote1Exporter.ExportListener {

    public final SamsungSnote1Exporter exporter;
    public final ProgressNotifier notifier;
    public final int offset;
    public final int total;

    public ExportProgress(SamsungSnote1Exporter exporter, ProgressNotifier notifier, int offset, int total) {
        this.exporter = exporter;
        this.notifier = notifier;
        this.offset = offset;
        this.total = total;
    }
}
