package app.network;

import android.util.Log;

import app.base.AppContext;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.util.NetworkMonitor;
import app.util2.Logger;
import app.util2.TelephonyUtil;
import app.widget.FolderEvents;
import com.skt.prod.cloud.application.CloudApplication;

import java.util.ArrayList;

public class NetworkStatusManager implements NetworkStatus {
    public final NetworkProbe probe;

    /**
     * Notifications iterate over a copy, so a listener may add or remove listeners inside
     * onNetworkChanged.
     */
    public final ArrayList<Listener> listeners = new ArrayList<>();
    public boolean connected = false;
    /**
     * This is -1 until the monitor reports, so a first report with any other subtype counts as a
     * change.
     */
    public int networkSubtype = -1;

    /**
     * The shared instance, for callers that read it directly. It is made here, not in a holder that
     * this class reads back: the holder's initializer would then run this class's first and read
     * its own field while it is still null.
     */
    public static final NetworkStatusManager INSTANCE = new NetworkStatusManager(((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient(),  ((AppComponent) ((BaseCloudApplication)AppContext.application).getPreferences()).prefsProvider.get());
    public static final NetworkStatusManager instance = INSTANCE;

    public static NetworkStatusManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isOnCellular() {
        return isCellular(getNetworkType());
    }

    public boolean isSupported() {
        return !TelephonyUtil.isNetworkConnected();
    }

    /**
     * The same check under the name most callers use: true while no network is connected.
     */
    public boolean isUnavailable() {
        return isSupported();
    }

    public boolean isDisconnected() {
        return isSupported();
    }

    public static class InstanceHolder {
        public static final NetworkStatusManager instance;
        static {
            instance = NetworkStatusManager.INSTANCE;
        }
    }

    /**
     * The same shared instance under the name most callers use.
     */
    public static class Holder {
        public static final NetworkStatusManager INSTANCE = InstanceHolder.instance;
        public static final NetworkStatusManager instance = InstanceHolder.instance;
    }

    public NetworkStatusManager(FolderEvents folderEvents, NetworkProbe probe) {
        this.probe = probe;

        // Initialize.
        if ( !isSupported() ) {
            connected = true;
            // Fires events asynchronously.
            CloudApplication.getInstance().getMainHandler().post(() -> {
                for (Listener listener : new ArrayList<>(listeners))
                    listener.onNetworkChanged();
            });
        }

        NetworkMonitor.Companion.createMonitor(CloudApplication.getInstance()).addListener((connected, networkSubtype) -> {
            // Something changed?
            if (connected != this.connected || this.networkSubtype != networkSubtype) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("NetworkStatusManager", "[updateNetworkStatus] status changed.");
                }

                // The fields change before posting, so listeners calling getNetworkType see the
                // new state.
                this.networkSubtype = networkSubtype;
                this.connected = connected;

                // Fires events asynchronously.
                CloudApplication.getInstance().getMainHandler().post(() -> {
                    for (Listener listener : new ArrayList<>(listeners))
                        listener.onNetworkChanged();
                });
            }
            return null;
        });
    }

    /**
     * Only connected comes from the cached state; Wi-Fi and LTE are checked live through the
     * probe. Any connected network that is neither Wi-Fi nor LTE/NR, unknown types included,
     * reports CELLULAR_3G.
     */
    public NetworkType getNetworkType() {
        if ( connected ) {
            if ( ((NetworkProbeImpl) probe).isWifiConnected() )
                return NetworkType.WIFI;
            if ( ((NetworkProbeImpl) probe).isCellularLteOrHigher() )
                return NetworkType.CELLULAR_LTE_OR_HIGHER;

            return NetworkType.CELLULAR_3G;
        }

        return NetworkType.OFFLINE;
    }

    public boolean isCellular(NetworkType type) {
        return type == NetworkType.CELLULAR_3G || type == NetworkType.CELLULAR_LTE_OR_HIGHER;
    }

}
