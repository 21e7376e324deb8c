package app.cloud.network;

/**
 * Network Type
 *
 */
public enum NetworkType {
    /**
     * ANY uses the default route. WIFI and MOBILE force that transport in WifiMobileConnector on
     * API 21+.
     */
    ANY, WIFI, MOBILE
}
