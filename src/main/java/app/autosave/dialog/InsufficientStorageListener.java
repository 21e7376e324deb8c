/*
 * Callback given to the insufficient-storage message dialog; whatever count it receives, it hides
 * the fragment's remote log collector row.
 */
package app.autosave.dialog;

import app.util3.ProgressCallback;

public class InsufficientStorageListener implements ProgressCallback {

    public final MainSettingFragment fragment;

    public InsufficientStorageListener(MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int count) {
        fragment.setLogCollectorVisible(false);
    }
}
