/*
 * Decides whether uploads should be paused on a metered connection, based on the system's
 * background-data restriction status. handleMeteredNetwork reads the active network from the
 * shared connectivity manager. On a connected, metered network it asks the shared Holder instance
 * for the restriction status, which getBackgroundStatus reads by reflection.
 */
package app.bravovia;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import e.a.a.b.a.device.SystemServices;
import app.story.download.CloudTransferManager;

import java.lang.reflect.Method;

public class DataSaverChecker {

    public int getBackgroundStatus() {

        ConnectivityManager connManager = SystemServices.INSTANCE.getConnectivityManager();
        Class connManagerClass = connManager.getClass();
        // Fallback used when the reflective call fails. The value 1 equals
        // ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED, so a failure is handled the
        // same as restriction being off.
        int status = 1;

        try {
            Method method = connManagerClass.getMethod("getRestrictBackgroundStatus");
            method.setAccessible(true);
            status = (Integer)method.invoke(connManager);

        } catch (Exception exception) {

        }

        return status;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void handleMeteredNetwork() {

        ConnectivityManager connManager = SystemServices.INSTANCE.getConnectivityManager();
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            if (activeNetInfo.getState() == NetworkInfo.State.DISCONNECTED && activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {

            } else if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (connManager.isActiveNetworkMetered()) {
                    // Goes through the shared Holder instance rather than this object; both read
                    // the same system service.
                    int status = Holder.INSTANCE.getBackgroundStatus();

                    if (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED || status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                        CloudTransferManager.Holder.instance.pauseUploadsBy(101004);


                    }
                }
            }
        }
    }

    public static class Holder {
        public static DataSaverChecker INSTANCE = new DataSaverChecker();
    }
}
