package app.core.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import app.util.NetworkMonitor;

/**
 * Provides the network monitor of the application.
 */
public class NetworkModule {

    /** The API 26 monitor listens through a network callback; older systems get the broadcast one. */
    public NetworkMonitor provideNetworkMonitor(Application application) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NetworkMonitor.NetworkMonitorApi26(connectivityManager);
        }
        return new NetworkMonitor.NetworkMonitorLegacy(application, connectivityManager);
    }
}
