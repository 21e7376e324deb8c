package app.business.badge;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last notification sent while no listener was attached (pending / pendingData); the
 * screen that resumes delivers it with dispatch and clears it.
 */
public class PendingNotifierImpl implements PendingNotifier {

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    public boolean pending = false;
    public Object pendingData = null;

    @Override
    public void send(Object data) {
        if (listeners.isEmpty()) {
            pending = true;
            pendingData = data;
        } else {
            dispatch(data);
        }
    }

    public void dispatch(Object data) {
        for (Listener listener : listeners) {
            listener.onNotified(data);
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
