package app.business.badge;

/**
 * Hands a notification (e.g. a badge update) to its listeners; one sent while no listener is
 * attached is kept and delivered later.
 */
public interface PendingNotifier {

    interface Listener {
        void onNotified(Object data);
    }

    void send(Object data);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
