/*
 * Shared Observable instance whose notifyChanged sets the changed flag and notifies observers
 * under its own monitor.
 */
package app.events;

import java.util.Observable;

public class EventNotifier extends Observable {

	public static EventNotifier instance = new EventNotifier();

	public void notifyChanged() {
		synchronized (this) {
			setChanged();
			notifyObservers();
		}
	}

}
