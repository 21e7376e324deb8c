package app.business;

import java.util.Observable;

/**
 * Holds whether the cloud side of the gallery is usable (signed in and reachable); screens and
 * presenters observe it to show or hide the server items.
 */
public class CloudStateManager extends Observable {

    private boolean available = true;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        if (this.available != available) {
            this.available = available;
            setChanged();
            notifyObservers(available);
        }
    }
}
