package app.network;

public interface NetworkStatus {

    /**
     * getNetworkType in NetworkStatusManager returns one of these, and WIFI takes precedence over
     * cellular.
     */
    enum NetworkType {
        OFFLINE,
        CELLULAR_3G,
        CELLULAR_LTE_OR_HIGHER,
        WIFI
    }

    interface Listener {
        void onNetworkChanged();
    }
}
