/*
 * Hands freshly loaded media to CollectionUtil.processMediaList together with the captured folder
 * manager, repository, cache DAO, activity and listener.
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

public final class MediaSelectCallback implements MediaCallback<MediaData> {
    public final BaseActivity activity;
    public final ImageListener folderManager;
    public final ApiResults repository;
    public final MediaDao selection;
    public final ItemCallback listener;

    public MediaSelectCallback(BaseActivity activity, ImageListener folderManager,
                               ApiResults repository, MediaDao selection, ItemCallback listener) {
        this.activity = activity;
        this.folderManager = folderManager;
        this.repository = repository;
        this.selection = selection;
        this.listener = listener;
    }

    @Override
    public void onMediaLoaded(ArrayList<MediaData> data) {
        // If the activity is finishing or destroyed, the loaded data is dropped and the listener
        // is never called.
        if (activity.isFinishingOrDestroyed()) return;
        CollectionUtil.processMediaList(folderManager, repository, selection, activity, data, listener);
    }
}
