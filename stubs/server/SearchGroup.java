/*
 * The search REST service over the stored tree and cards, and the labels stand-in (empty lists) (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class SearchGroup {

    private SearchGroup() {
    }

    static void register(CloudServer server) {
    }
}
