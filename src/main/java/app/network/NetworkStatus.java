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

    /** No network; the same as NetworkType.OFFLINE, for callers that compare with it directly. */
    NetworkType OFFLINE = NetworkType.OFFLINE;
}
