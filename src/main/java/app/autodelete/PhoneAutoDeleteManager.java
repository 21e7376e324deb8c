/*
 * Keeps the phone auto-delete worker scheduled only while it applies. Whenever either event
 * notifier fires, or onUpdate runs, updateSchedule rereads the login, reset and preference state,
 * then schedules or cancels the worker. The single instance is built on first access through
 * getInstance.
 */
package app.autodelete;

import e.a.a.a.config.AppConfig;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.events.EventNotifier;
import app.events.UpdateNotifier;
import app.cache.listener.CacheListener;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.workers.PhoneAutoDeleteWorker;

import java.util.concurrent.TimeUnit;

public class PhoneAutoDeleteManager implements CacheListener {

    public static final long autoDeleteIntervalMillis;

    static {
        // One hour in QA builds, otherwise seven days (604,800,000 ms).
        autoDeleteIntervalMillis = AppConfig.isQa ? TimeUnit.HOURS.toMillis(1) : TimeUnit.DAYS.toMillis(7);
    }

    public final FolderEvents preferences;
    public final AuthManager loginState;

    private PhoneAutoDeleteManager(AuthManager loginState, FolderEvents preferences) {
        this.preferences = preferences;
        this.loginState = loginState;

        EventNotifier.instance.addObserver((o, arg) -> updateSchedule());
        UpdateNotifier.instance.addObserver((o, arg) -> updateSchedule());
    }

    public static PhoneAutoDeleteManager getInstance() {
        return PhoneAutoDeleteHolder.instance;
    }

    @Override
    public void onUpdate() {
        updateSchedule();
    }

    public void updateSchedule() {
        // Casts to the concrete classes the holder supplies. Example: a user number is present but
        // a reset is in progress, so the result is false and the worker is cancelled.
        boolean enabled = ((CloudAuthManager) loginState).hasUserNo() && !((CloudAuthManager) loginState).isResetting() && ((CloudPreferenceManager) preferences).isPhotoVideoAutoDeleteNotificationEnabled();

        if (enabled) {
            PhoneAutoDeleteWorker.Companion.scheduleAutoDelete();

        } else {
            PhoneAutoDeleteWorker.Companion.cancelAutoDelete();
        }
    }

    public static class PhoneAutoDeleteHolder {
        public static final PhoneAutoDeleteManager instance = new PhoneAutoDeleteManager(CloudAuthManager.getInstance(), CloudPreferenceManager.getInstance());
    }
}
