package app.text.format.util;

/**
 * Builds the address of a file transfer from the storage host and the file's path.
 */
public final class FileUrlUtil {

    private FileUrlUtil() {
    }

    /**
     * host and path joined by exactly one '/'; an empty path gives the host itself.
     */
    public static String join(String host, String path) {
        if (path == null || path.isEmpty()) {
            return host;
        }
        if (host == null || host.isEmpty()) {
            return path;
        }
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (hostSlash && pathSlash) {
            return host + path.substring(1);
        }
        if (hostSlash || pathSlash) {
            return host + path;
        }
        return host + "/" + path;
    }
}
