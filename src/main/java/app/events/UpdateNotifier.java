/*
 * Shared Observable instance; notifyChanged sets the changed flag and notifies every observer
 * inside a block synchronized on itself.
 */
package app.events;

import java.util.Observable;

public class UpdateNotifier extends Observable{

	public static UpdateNotifier instance = new UpdateNotifier();

    public void notifyChanged() {
        synchronized (this) {
            setChanged();
            notifyObservers();
        }
    }
}
