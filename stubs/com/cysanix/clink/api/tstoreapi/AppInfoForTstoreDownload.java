package com.cysanix.clink.api.tstoreapi;

/**
 * Stand-in for the Clink library's T store app record (the T store part of the Clink SDK is not in
 * the tree and no registry serves it): one backed-up package and its T store product id, which is
 * empty when the package is not sold in T store.
 */
public class AppInfoForTstoreDownload {

    private final String pkgName;
    private final String prodId;

    public AppInfoForTstoreDownload(String pkgName, String prodId) {
        this.pkgName = pkgName;
        this.prodId = prodId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getProdId() {
        return prodId;
    }
}
