/*
 * Receives a list of Long ids in onData and marks the matching media items as shared, saving the
 * flag through MediaDao for gallery items only. If any item changed, it sends one image/video
 * change broadcast, then reports 0. An error code delivered to onCode is passed on unchanged as
 * the result.
 */
package app.club.upload;

import app.api.ResultListener;
import app.cloud.dao.MediaDao;
import app.imageviewer.ListType;
import app.media.cache.ResultCallback;
import app.receiver.ImageVideoReceiver;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public final class GalleryMarkCallback implements ResultListener {
    public final List items;
    public final MediaDao fileStore;
    public final ResultCallback listener;

    public GalleryMarkCallback(List items, MediaDao fileStore, ResultCallback listener) {
        super();
        this.items = items;
        this.fileStore = fileStore;
        this.listener = listener;
    }

    @Override
    public void onData(Object data) {
        // The incoming list is consumed as matches are found, so each id marks at most one item.
        // For example, items with ids 5 and 7 and ids [7] mark only the second item and leave ids
        // empty.
        ArrayList ids = (ArrayList) data;
        boolean changed = false;

        for (MediaData media : (List<MediaData>) this.items) {
            for (Long id : (ArrayList<Long>) ids) {
                if (media.getId() == id.longValue()) {
                    media.setShared(true);
                    if (media.getListType() == ListType.GALLERY) {
                        this.fileStore.setClubShared(media.getId(), true);
                    }

                    // Removing an element inside a for-each works only because break follows at
                    // once; advancing the iterator after the change may throw
                    // ConcurrentModificationException.
                    ids.remove(id);
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            ImageVideoReceiver.sendImageVideoChangedBroadcast();
        }

        this.listener.onResult(0);
    }

    @Override
    public void onCode(int code) {
        this.listener.onResult(code);
    }
}
