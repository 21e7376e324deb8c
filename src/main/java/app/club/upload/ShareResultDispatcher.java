/*
 * Continues a club share after a media transfer, while the host is alive. It dismisses the
 * progress dialog, then branches on the code. A nonzero code shows an error dialog and is
 * reported, and an empty item list reports 9001. Otherwise the ids are shared to the club through
 * CollectionUtil.shareToClub. Its listener marks each item whose id comes back as shared,
 * broadcasts one image/video change if anything changed, and reports 0; a failure code is passed
 * on unchanged.
 */
package app.club.upload;

import app.api.ResultListener;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.club.api.ClubService;
import app.common.CollectionUtil;
import app.imageviewer.ListType;
import app.media.cache.ResultCallback;
import app.receiver.ImageVideoReceiver;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.UploadProgressDialog;
import app.util.MediaTransferUtil;
import app.util2.CommonUtils;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ShareResultDispatcher implements MediaTransferUtil.TransferCallback {
    public final ResultCallback listener;
    public final ClubService store;
    public final BaseActivity host;
    public final UploadProgressDialog handler;
    public final MediaDao fileStore;

    public ShareResultDispatcher(BaseActivity host, UploadProgressDialog handler, ResultCallback listener, ClubService store, MediaDao fileStore) {
        super();
        this.host = host;
        this.handler = handler;
        this.listener = listener;
        this.store = store;
        this.fileStore = fileStore;
    }

    @Override
    public void onComplete(int code, final ArrayList<MediaData> items, List<Long> ids) {
        // Nothing is reported while the host is finishing or destroyed, so the result callback is
        // then never called.
        if (!this.host.isFinishingOrDestroyed()) {
            CommonUtils.dismissQuietly(this.handler);
            if (code == 0) {
                if (!CollectionUtil.isEmpty((Collection) items)) {
                    CollectionUtil.shareToClub(this.store, this.host, new ArrayList<Long>(ids), new ResultListener() {
                        @Override
                        public void onData(Object data) {
                            // sharedIds is consumed as matches are found, so each id marks at most
                            // one item, and the break right after remove keeps the for-each
                            // iterator from advancing after the change. For example, items with
                            // ids 3 and 8 and sharedIds [8] mark only the second item and leave
                            // sharedIds empty.
                            ArrayList sharedIds = (ArrayList) data;
                            boolean changed = false;

                            for (MediaData media : items) {
                                for (Long id : (ArrayList<Long>) sharedIds) {
                                    if (media.getId() == id.longValue()) {
                                        media.setShared(true);
                                        // Only gallery items get the shared flag saved through
                                        // MediaDao; other list types change in memory only.
                                        if (media.getListType() == ListType.GALLERY) {
                                            fileStore.setClubShared(media.getId(), true);
                                        }

                                        sharedIds.remove(id);
                                        changed = true;
                                        break;
                                    }
                                }
                            }

                            if (changed) {
                                ImageVideoReceiver.sendImageVideoChangedBroadcast();
                            }

                            listener.onResult(0);
                        }

                        @Override
                        public void onCode(int resultCode) {
                            listener.onResult(resultCode);
                        }
                    });
                } else {
                    // An empty item list reports 9001 without calling shareToClub, even though the
                    // code was 0.
                    this.listener.onResult(9001);
                }
            } else {
                CloudDialog.showErrorDialog(this.host, code, null);
                this.listener.onResult(code);
            }
        }
    }
}
