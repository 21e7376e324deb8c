/*
 * Progress callback used as a dialog dismiss listener; id 1 launches the gallery app, and any
 * other id does nothing.
 */
package app.club.upload;

import app.util.CloudUtils;
import app.util3.ProgressCallback;

public class ConfirmCallback implements ProgressCallback {

    public ConfirmCallback(final PrepareHideTask task) { }

    @Override public void onProgress(final int id) {
        if (id == 1) {
            CloudUtils.launchGalleryApp();
        }
    }
}
