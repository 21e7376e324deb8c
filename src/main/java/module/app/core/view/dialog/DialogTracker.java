package module.app.core.view.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the dialogs shown over an activity, and dismisses those still showing when the activity is
 * destroyed, so none outlives its window.
 */
public final class DialogTracker {
    private static final Map<Activity, Session> SESSIONS = new WeakHashMap<>();

    private DialogTracker() {
    }

    /** The session of the activity, made on first use. */
    public static synchronized Session of(Activity activity) {
        Session session = SESSIONS.get(activity);
        if (session == null) {
            session = new Session(activity);
            SESSIONS.put(activity, session);
        }
        return session;
    }

    public static final class Session implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final List<Dialog> dialogs = new ArrayList<>();

        Session(Activity activity) {
            this.activity = activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        /** Adds the dialog to those dismissed with the activity. */
        public void track(Dialog dialog) {
            if (dialog != null) {
                dialogs.add(dialog);
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed != activity) {
                return;
            }
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            synchronized (DialogTracker.class) {
                SESSIONS.remove(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
