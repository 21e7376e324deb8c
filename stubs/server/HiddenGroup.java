/*
 * The hidden folder: a second disk behind a password, its secret token, hide and unhide, the secret resource calls and secret_fs (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class HiddenGroup {

    private HiddenGroup() {
    }

    static void register(CloudServer server) {
    }
}
