/*
 * Handles the end of a media transfer that precedes link sharing. If the host is still alive, it
 * dismisses the progress dialog. On code 0, with non-empty ids and items and a resumed host, it
 * gathers the transferred items as FileData and opens the link share settings screen. Any other
 * code shows an error dialog instead. The result callback gets the code in both cases, but nothing
 * runs once the host is finishing or destroyed.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import app.media.cache.ResultCallback;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.UploadProgressDialog;
import app.util.MediaTransferUtil;
import app.util2.CommonUtils;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LinkShareResultHandler implements MediaTransferUtil.TransferCallback {
    public final ResultCallback listener;
    public final BaseActivity host;
    public final UploadProgressDialog handler;

    public LinkShareResultHandler(BaseActivity host, UploadProgressDialog handler, ResultCallback listener) {
        super();
        this.host = host;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onComplete(int code, ArrayList<MediaData> items, List<Long> ids) {
        if (!this.host.isFinishingOrDestroyed()) {
            CommonUtils.dismissQuietly(this.handler);
            if (code == 0) {
                if (!CollectionUtil.isEmpty((Collection) ids) && !CollectionUtil.isEmpty((Collection) items) && this.host.isResumed()) {
                    // The files list follows the order of ids, not of items, and ids with no
                    // matching item are skipped. For items [A(1), B(2)] and ids [2, 1], files
                    // becomes [B, A].
                    ArrayList<FileData> files = new ArrayList<>(ids.size());
                    Iterator<Long> iterator = ids.iterator();

                    nextId:
                    while (iterator.hasNext()) {
                        long id = iterator.next();
                        int size = items.size();

                        for (int index = 0; index < size; ++index) {
                            MediaData media = items.get(index);
                            if (media.getId() == id) {
                                files.add(media.toFileData());
                                // This removes matches from the caller's items list itself. The
                                // removal is valid inside the indexed loop only because continue
                                // nextId leaves the loop at once, and size is read again for the
                                // next id.
                                items.remove(index);
                                continue nextId;
                            }
                        }
                    }

                    LinkShareSettingActivity.startLinkShare(this.host, files);
                }
            } else {
                CloudDialog.showErrorDialog(this.host, code, null);
            }

            this.listener.onResult(code);
        }
    }
}
