package com.cysanix.clink.api.tstoreapi;

/**
 * Stand-in for the Clink library's T store lookup (the T store part of the Clink SDK and its
 * catalogue server are not available here). Without the catalogue no package is known to have a
 * T store product, so each lookup answers the package with an empty product id and the callers
 * restore it the ordinary way (through its package name); a missing package name gives null, the
 * library's "not found".
 */
public final class ClinkTstoreApiMgr {

    private static final ClinkTstoreApiMgr INSTANCE = new ClinkTstoreApiMgr();

    private ClinkTstoreApiMgr() {
    }

    public static ClinkTstoreApiMgr getInstance() {
        return INSTANCE;
    }

    /**
     * @param packageName the backed-up app's package
     * @param deviceModel the device model the product must run on
     * @param osVersion   the OS release the product must run on
     */
    public AppInfoForTstoreDownload getTstoreAppInfoForDownload(String packageName, String deviceModel, String osVersion) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        return new AppInfoForTstoreDownload(packageName, "");
    }
}
