/*
 * Asks the host to reload by sending message 2. Any message 2 still queued is dropped first, so
 * repeated calls become one.
 */
package app.club;

public class ReloadTask implements Runnable {
    public final ClubWidgetManager host;

    public ReloadTask(ClubWidgetManager host) {
        this.host = host;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.host.handler.removeMessages(2);
        this.host.handler.sendEmptyMessage(2);
    }
}
