/*
 * Observer that reschedules the automatic upload alarm each time it is notified, ignoring the
 * observable and its argument. In mode 1 it first clears a pending upload for the host
 * AuthManager.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

import app.auth.AuthManager;
import app.backup.module.AutoUploadAlarm;

public final class ModelObserverListener implements Observer {
    public final Object host;
    public final int mode;

    public ModelObserverListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void update(Observable observable, Object arg) {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                // Only mode 1 uses the host, which must be an AuthManager. Mode 0 never reads it.
                AutoUploadAlarm.Companion.clearPendingUpload((AuthManager)this.host);
                AutoUploadAlarm.Companion.scheduleAutoUpload();
                return;
            }
            case 0: 
        }
        AutoUploadAlarm.Companion.scheduleAutoUpload();
    }
}
