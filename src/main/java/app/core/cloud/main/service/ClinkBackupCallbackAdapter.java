package app.core.cloud.main.service;

import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.info.BaseValues;
import com.skt.prod.cloud.service.PhoneDataAutoUploadService;

import app.cloud.core.main.backup.module.callback.ClinkCallbackAdapter;

/**
 * Collects the Clink backup results of the automatic phone-data upload in its holder: each API's
 * final event (complete or error) is kept by API id, and waiters on the holder's lock are woken
 * when a result arrives or the run stops.
 */
public class ClinkBackupCallbackAdapter extends ClinkCallbackAdapter {
    public final PhoneDataAutoUploadService.ClinkApiSyncHolder holder;

    public ClinkBackupCallbackAdapter(PhoneDataAutoUploadService.ClinkApiSyncHolder holder) {
        super(null);
        this.holder = holder;
    }

    @Override
    public void onStarted(BaseValues baseValues) {
        super.onStarted(baseValues);
        synchronized (holder.lock) {
            holder.callbacks.clear();
        }
    }

    @Override
    public void onComplete(IClinkApiEvent event) {
        super.onComplete(event);
        putResult(event);
    }

    @Override
    public void onError(IClinkApiEvent event) {
        super.onError(event);
        putResult(event);
    }

    @Override
    public void onStopped(BaseValues baseValues) {
        super.onStopped(baseValues);
        synchronized (holder.lock) {
            holder.lock.notifyAll();
        }
    }

    private void putResult(IClinkApiEvent event) {
        synchronized (holder.lock) {
            holder.callbacks.put(event.getApiId(), event);
            holder.lock.notifyAll();
        }
    }
}
