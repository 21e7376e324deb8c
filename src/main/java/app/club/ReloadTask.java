package app.club;

/**
 * Removing any pending message 2 before sending one leaves at most one queued reload, however
 * often this runs.
 */
public class ReloadTask implements Runnable {
    public final ClubWidgetManager host;

    public ReloadTask(ClubWidgetManager host) {
        this.host = host;
    }

    @Override // java.lang.Runnable
    public void run() {
        ClubWidgetManager clubWidgetManager = this.host;
        clubWidgetManager.handler.removeMessages(2);
        ClubWidgetManager clubWidgetManager2 = this.host;
        clubWidgetManager2.handler.sendEmptyMessage(2);
    }
}
