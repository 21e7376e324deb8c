/*
 * Relays backup and restore events from any thread to listeners on this handler's looper thread.
 * Each send method wraps its payload in a Message tagged with an event code, and handleMessage
 * casts the payload back and calls the matching callback on every registered listener.
 * addListener, removeListener, list clearing and dispatch all synchronize on this notifier, so a
 * listener change from another thread waits until the current dispatch finishes.
 */
package com.cysanix.clink.api.internal.link;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.IClinkApiEventListener;
import com.cysanix.clink.api.info.BaseValues;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventNotifier extends Handler {
	/**
	 * Event codes carried in msg.what; removeAllListener uses them to purge pending messages.
	 */
	private static final int RECEIVE_ON_START = 0;
	private static final int RECEIVE_ON_STOP = 1;
	private static final int RECEIVE_ON_PROGRESS = 2;
	private static final int RECEIVE_ON_COMPLETE = 3;
	private static final int RECEIVE_ON_ERROR = 4;

	public List<IClinkApiEventListener> listeners;

	public EventNotifier(Looper looper) {
		super(looper);
		listeners = new CopyOnWriteArrayList<IClinkApiEventListener>();
	}

	public void addListener(IClinkApiEventListener listener) {
		synchronized (this) {
			// Adding a listener that is already present is a no-op, so each listener gets an event
			// once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(IClinkApiEventListener listener) {
		synchronized (this) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	public void removeAllListener() {
		// Pending events are dropped before listeners are cleared, so queued events are not
		// delivered to listeners registered later.
		removeMessages(RECEIVE_ON_COMPLETE);
		removeMessages(RECEIVE_ON_ERROR);
		removeMessages(RECEIVE_ON_PROGRESS);
		removeMessages(RECEIVE_ON_START);
		removeMessages(RECEIVE_ON_STOP);
		synchronized (this) {
			listeners.clear();
		}
	}

	public void sendStarted(BaseValues baseValues) {
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = obtainMessage();
		msg.what = RECEIVE_ON_START;
		msg.obj = baseValues;
		sendMessage(msg);
	}

	public void sendProgress(IClinkApiEvent event) {
		Message msg = obtainMessage();
		msg.what = RECEIVE_ON_PROGRESS;
		msg.obj = event;
		sendMessage(msg);
	}

	public void sendError(IClinkApiEvent event) {
		Message msg = obtainMessage();
		msg.what = RECEIVE_ON_ERROR;
		msg.obj = event;
		sendMessage(msg);
	}

	public void sendComplete(IClinkApiEvent event) {
		Message msg = obtainMessage();
		msg.what = RECEIVE_ON_COMPLETE;
		msg.obj = event;
		sendMessage(msg);
	}

	public void sendStopped(BaseValues baseValues) {
		Message msg = obtainMessage();
		msg.what = RECEIVE_ON_STOP;
		msg.obj = baseValues;
		sendMessage(msg);
	}
	
	
	@Override
	public void handleMessage(Message msg) {

		if(listeners == null) {
			return;
		}
		// The monitor is reentrant, so a callback that adds or removes a listener on this thread
		// does not block.
		synchronized (this) {
			try {
				// Dispatch goes to a copy of the list taken now, so a listener that removes itself
				// during its callback does not make the loop skip the next listener.
				final List<IClinkApiEventListener> listeners = new ArrayList<IClinkApiEventListener>(this.listeners);
				for(int i=0; i<listeners.size(); i++) {
					// A per-listener catch keeps one failing listener from stopping delivery to
					// the rest.
					try {
						switch (msg.what) {
						case RECEIVE_ON_START:
							listeners.get(i).onStarted((BaseValues) msg.obj);
							break;
						case RECEIVE_ON_PROGRESS:
							listeners.get(i).onProgress((IClinkApiEvent) msg.obj);
							break;
						case RECEIVE_ON_ERROR:
							listeners.get(i).onError((IClinkApiEvent) msg.obj);
							break;
						case RECEIVE_ON_COMPLETE:
							listeners.get(i).onComplete((IClinkApiEvent) msg.obj);
							break;
						case RECEIVE_ON_STOP:
							listeners.get(i).onStopped((BaseValues) msg.obj);
							break;
						default:
							// An unknown code is passed to the default Handler handling once per
							// listener.
							super.handleMessage(msg);
							break;
						}
					} catch(Exception e) {
						MLog.e(e);
					}
				}
			} catch(IndexOutOfBoundsException e) {
				MLog.e(e);
			}                             
		}	
	}
}
