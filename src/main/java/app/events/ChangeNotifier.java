/*
 * Process-wide Observable singleton; notifyChanged sets the changed flag and notifies every
 * registered observer while holding this object's lock.
 */
package app.events;

import java.util.Observable;

public class ChangeNotifier extends Observable {
	public static ChangeNotifier instance = new ChangeNotifier();

	public static ChangeNotifier getInstance() {
		return instance;
	}

	public void notifyChanged() {
		synchronized (this) {
			setChanged();
			notifyObservers();
		}
	}
}
