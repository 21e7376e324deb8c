/*
 * Callback on the dialog PageLoader shows for code 63101. Whatever progress value arrives, it
 * refreshes the loader's fragment.
 */
package app.share.folder.list;

import app.util3.ProgressCallback;

public class ReloadListener implements ProgressCallback {
    public final PageLoader loader;

    public ReloadListener(PageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onProgress(int progress) {
        SharedFolderFileFragment.reloadDataOf(this.loader.fragment);
    }
}
