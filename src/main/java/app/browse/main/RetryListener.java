/*
 * Folder-missing dialog callback: for any index it reports the folder as not found to the loader's
 * fragment.
 */
package app.browse.main;

import app.util3.ProgressCallback;

public class RetryListener implements ProgressCallback {
    private final FolderPageLoader loader;

    public RetryListener(FolderPageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onProgress(int index) {
        loader.fragment.onFolderNotFound();
    }
}
