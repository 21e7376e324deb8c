/*
 * Looks up Android system-service managers from the application context and caches most of them on
 * first use. The single INSTANCE is created when the class loads, so AppContext.instance must
 * already be set by then. The alarm, connectivity and power managers are fetched once and reused,
 * while the telephony manager is fetched on every call.
 */
package e.a.a.b.a.device;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import app.base.AppContext;

public class SystemServices {
    public static final SystemServices INSTANCE;
    public AlarmManager alarmManager;
    public ActivityManager activityManager;
    public ConnectivityManager connectivityManager;
    public Context appContext;
    public PowerManager powerManager;
    public InputMethodManager inputMethodManager;

    public SystemServices() {
        // The application context is kept rather than a shorter-lived one, because this object
        // lives as long as the class.
        this.appContext = AppContext.instance.getApplicationContext();
    }

    public AlarmManager getAlarmManager() {
        if (this.alarmManager == null) {
            // "alarm", "connectivity", "power" and "phone" are the Context service-name strings
            // for these managers.
            this.alarmManager = (AlarmManager) this.appContext.getSystemService("alarm");
        }
        return this.alarmManager;
    }

    public ConnectivityManager getConnectivityManager() {
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService("connectivity");
        }
        return this.connectivityManager;
    }

    public PowerManager getPowerManager() {
        if (this.powerManager == null) {
            this.powerManager = (PowerManager) this.appContext.getSystemService("power");
        }
        return this.powerManager;
    }

    /**
     * This lookup is not cached, so each call goes back to the context.
     */
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) this.appContext.getSystemService("phone");
    }

    static {
        INSTANCE = new SystemServices();
    }
}
