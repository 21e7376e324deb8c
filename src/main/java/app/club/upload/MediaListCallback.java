/*
 * Receives loaded media and passes them, together with the replace flag, to the collection media
 * operation. Before that, it forwards the payload through SafeCallback.notifyDelayed with zero
 * delay.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.util.MediaCallback;
import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public final class MediaListCallback implements MediaCallback<MediaData> {
    public final BaseActivity activity;
    public final Object payload;
    public final ImageListener folderManager;
    public final ApiResults repository;
    public final MediaDao selection;
    public final boolean replace;
    public final ItemCallback listener;

    public MediaListCallback(BaseActivity activity, Object payload, ImageListener folderManager,
                             ApiResults repository, MediaDao selection, boolean replace,
                             ItemCallback listener) {
        this.activity = activity;
        this.payload = payload;
        this.folderManager = folderManager;
        this.repository = repository;
        this.selection = selection;
        this.replace = replace;
        this.listener = listener;
    }

    @Override
    public void onMediaLoaded(ArrayList<MediaData> data) {
        // When the activity is gone, neither the notification nor the operation runs, and the
        // listener is not called.
        if (activity.isFinishingOrDestroyed()) return;
        // This runs before the operation starts, with a delay of 0 milliseconds.
        SafeCallback.notifyDelayed(activity, payload, 0L);
        // The freshly loaded list is what gets processed, not any list captured earlier.
        CollectionUtil.runMediaOperation(folderManager, repository, selection, activity, data,
                replace, listener);
    }
}
