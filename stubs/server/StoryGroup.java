/*
 * The story REST service: cards, their files, albums, links, copy to the cloud, streaming (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class StoryGroup {

    private StoryGroup() {
    }

    static void register(CloudServer server) {
    }
}
