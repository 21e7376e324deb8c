/*
 * Bridges the backup engine's event listener to a CallbackListener keyed by Integer item types.
 * The five engine event overrides only log the event at INFO level and forward nothing to the
 * listener. The listener is reached only through the notify methods, which the backup code calls
 * itself. Each notify method reads the item's itemType and calls the matching listener callback at
 * once when already on the main thread. Otherwise it posts a Runnable to the handler, so the
 * callback runs later on that handler's thread. A null listener turns every notify into a no-op.
 */
package app.cloud.core.main.backup.module.callback;

import android.os.Handler;
import android.util.Log;

import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.IClinkApiEventListener;
import com.cysanix.clink.api.info.BaseValues;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;

import app.util.Utilities;
import app.util2.Logger;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class ClinkCallbackAdapter implements IClinkApiEventListener {
    // region fields
    public final CallbackListener<Integer> listener;
    /**
     * Taken from the application instance when the adapter is built; being public and non-final,
     * reassigning it changes where later off-main-thread notifications are delivered.
     */
    public Handler handler = CloudApplication.getInstance().getHandler();
    // endregion fields

    // region constructors
    public ClinkCallbackAdapter(final CallbackListener<Integer> listener) {
        // May be null; every notify method checks it before each callback.
        this.listener = listener;
    }
    // endregion constructors

    // region methods
    @Override
    public void onStarted(BaseValues baseValues) {
        // The isLoggable guard skips the reflection-based string building when INFO logging is
        // off.
        if (Logger.isLoggable(Log.INFO)) {
            // ReflectionToStringBuilder renders every field of baseValues, so the log line grows
            // with that object.
            Logger.info("BaseClinkApiCallback", "[onStarted] - " + ReflectionToStringBuilder.toString(baseValues));
        }
    }

    @Override
    public void onStopped(BaseValues baseValues) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("BaseClinkApiCallback", "[onStopped] - " + ReflectionToStringBuilder.toString(baseValues));
        }
    }

    /**
     * Only logs the error; the listener gets no onFailed here, so failures must be reported
     * through notifyFailed.
     */
    @Override
    public void onError(IClinkApiEvent event) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("BaseClinkApiCallback", "[onError] - " + ReflectionToStringBuilder.toString(event));
        }
    }

    /**
     * Only logs; completion reaches the listener solely through notifyCompleted and
     * notifyFinished.
     */
    @Override
    public void onComplete(IClinkApiEvent event) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("BaseClinkApiCallback", "[onComplete] - " + ReflectionToStringBuilder.toString(event));
        }
    }

    @Override
    public void onProgress(IClinkApiEvent event) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("BaseClinkApiCallback", "[onProgress] - " + ReflectionToStringBuilder.toString(event));
        }
    }

    /**
     * Item must be non-null whenever the listener is set; on the main thread a null item throws
     * here, but off it the throw happens later inside the posted Runnable on the handler's thread.
     */
    public final void notifyCompleted(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onCompleted(item.itemType);
            }
        } else {
            // Posted callbacks run after the current caller returns, while main-thread calls run
            // at once, so a main-thread notify can reach the listener before notifications posted
            // earlier from a worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCompleted(item.itemType);
                    }
                }
            });
        }
    }

    public final void notifyFailed(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onFailed(item.itemType);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(item.itemType);
                    }
                }
            });
        }
    }

    /**
     * Takes no item, so unlike the other notify methods it cannot fail on a null item.
     */
    public final void notifyFinished() {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
        }
    }

    /**
     * The message and count are passed through unchanged and captured by the Runnable, so the
     * listener sees the values from the time of the call.
     */
    public final void notifyMessage(final PhoneData.Item item, final int totalCount, final String message) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onMessage(item.itemType, totalCount, message);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(item.itemType, totalCount, message);
                    }
                }
            });
        }
    }

    /**
     * The count is forwarded as given: notifyProgress(item, 3) called off the main thread delivers
     * onProgress(item.itemType, 3) once the handler runs the posted Runnable.
     */
    public final void notifyProgress(final PhoneData.Item item, final int totalCount) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onProgress(item.itemType, totalCount);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(item.itemType, totalCount);
                    }
                }
            });
        }
    }

    public final void notifyQueued(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onQueued(item.itemType);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onQueued(item.itemType);
                    }
                }
            });
        }
    }

    public final void notifyResumed(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onResumed(item.itemType);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResumed(item.itemType);
                    }
                }
            });
        }
    }

    public final void notifyPaused(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onPaused(item.itemType);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPaused(item.itemType);
                    }
                }
            });
        }
    }

    /**
     * Maps to onRemoved, which the interface documents as the cancelled-task case.
     */
    public final void notifyRemoved(final PhoneData.Item item) {
        if (Utilities.isMainThread()) {
            if (listener != null) {
                listener.onRemoved(item.itemType);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRemoved(item.itemType);
                    }
                }
            });
        }
    }
    // endregion methods
}
