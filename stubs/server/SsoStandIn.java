/*
 * Plain stand-ins for the outside services: SSO sign-in (applist, keys, the authorize page), logs and statistics, marketing statistics, ads and web images (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class SsoStandIn {

    private SsoStandIn() {
    }

    static void register(CloudServer server) {
    }
}
