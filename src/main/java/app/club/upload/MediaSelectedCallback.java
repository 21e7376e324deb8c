/*
 * Receives loaded media and forwards them to CollectionUtil.dispatchMediaLoaded, together with the
 * stored image listener, upload info, directory type and operation listener. Nothing is forwarded
 * once the activity is finishing or destroyed, so a late load never reaches a closed screen.
 */
package app.club.upload;

import com.skt.prod.cloud.model.MediaData;

import app.base.activity.BaseActivity;
import app.files.results.ApiResults;
import app.common.CollectionUtil;
import app.util.CloudUtils;
import app.util.MediaCallback;
import image.listener.ImageListener;

import java.util.ArrayList;

public final class MediaSelectedCallback implements MediaCallback<MediaData> {
    public final BaseActivity activity;
    public final ImageListener mediaStore;
    public final ApiResults uploadInfo;
    public final long directoryType;
    public final MediaOperationListener callback;

    public MediaSelectedCallback(BaseActivity baseActivity, ImageListener mediaStore, ApiResults uploadInfo, long directoryType, MediaOperationListener callback) {
        activity = baseActivity;
        this.mediaStore = mediaStore;
        this.uploadInfo = uploadInfo;
        this.directoryType = directoryType;
        this.callback = callback;
    }

    public void onMediaLoaded(ArrayList<MediaData> list) {
        if (!activity.isFinishingOrDestroyed()) {
            // The same list is passed twice: as MediaData and as the FileData that
            // CloudUtils.toFileData builds from it.
            CollectionUtil.dispatchMediaLoaded(mediaStore, uploadInfo, activity, list, CloudUtils.toFileData(list), directoryType, callback);
        }
    }
}
