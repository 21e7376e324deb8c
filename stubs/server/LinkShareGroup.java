/*
 * Share links (link) and shared folders (share, share_fs) (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class LinkShareGroup {

    private LinkShareGroup() {
    }

    static void register(CloudServer server) {
    }
}
