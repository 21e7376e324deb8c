/*
 * Click listener that passes a click on to subclasses only if more than 500 ms of uptime have
 * passed since the last click it accepted.
 */
package e.a.a.b.a.support;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Uptime in milliseconds of the last accepted click. It starts at 0.
     */
    public long lastClickTime;

    public abstract void onDebouncedClick(View v);

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Ignore clicks that follow the last handled one within 500 ms
        long nowTime = SystemClock.uptimeMillis();
        // Example: after a click accepted at 1000, a click at 1400 is dropped (400 ≤ 500) and a
        // click at 1501 passes. Dropped clicks leave lastClickTime unchanged.
        if (nowTime - this.lastClickTime <= 500) {
            return;
        }
        this.lastClickTime = nowTime;
        onDebouncedClick(v);
    }
}
