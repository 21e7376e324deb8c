/*
 * Builds the app's storage path constants from AppContext when the interface is initialised. The
 * fields are set in declaration order, and each helper reads only fields declared above it.
 * Example: with directory name "foo" and storage path "/sdcard", appDir is "/sdcard/.foo/",
 * mediaDir is "/sdcard/.foo/.media/" and profileDir is "/sdcard/.foo/.profile/". dataDir adds
 * ".foo/" under the internal files directory.
 */
package e.a.a.b.a.support;

import app.base.AppContext;

public interface StoragePaths {
    public static final String rootDir = AppContext.instance.getDirectoryName();
    public static final String appDir = AppContext.instance.getStoragePath() + "/." + rootDir + "/";
    public static final String mediaDir = appDir + ".media/";
    public static final String profileDir = buildProfileDir();
    public static final String filesDir = buildFilesDir();
    public static final String dataDir = filesDir + "." + rootDir + "/";
    public static final String logDir = dataDir + ".log/";
    public static final String rlcLogDir = dataDir + ".rlclog/";
    public static final String cacheDir = buildCacheDir();

    private static String buildProfileDir() {
        String mediaNoMediaDir = mediaDir + ".nomedia/";
        return appDir + ".profile/";
    }

    private static String buildFilesDir() {
        String profileNoMediaDir = profileDir + ".nomedia/";
        // The files-directory result gets a trailing slash, so that dataDir can append the next
        // segment directly.
        return AppContext.instance.getFilesDir() + "/";
    }

    private static String buildCacheDir() {
        String statDir = dataDir + ".stat/";
        String dataCacheDir = dataDir + ".cache/";
        String backupDir = dataDir + ".backup/";
        return AppContext.instance.getExternalCacheDir() + "/";
    }
}
