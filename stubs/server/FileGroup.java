/*
 * Folders and files (resource), the trash (recycler), favourites (service), the gallery and the file storage (folder_fs) (part of the replacement servers, a stand-in in stubs/server; README).
 */
package server;

final class FileGroup {

    private FileGroup() {
    }

    static void register(CloudServer server) {
    }
}
