package app.support;

import java.io.File;

import e.a.a.b.a.support.StoragePaths;

/**
 * The app's directories as File objects, built from the paths in StoragePaths.
 */
public final class AppDirectories {
    public static final File cacheDir = new File(StoragePaths.cacheDir);

    private AppDirectories() {
    }
}
