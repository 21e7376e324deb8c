/*
 * Removes cached local entries for motion-photo media on a background thread. The media whose
 * removal succeeded are then reported to the listener together with the original list.
 */
package app.club.upload;

import app.cloud.dao.MediaDao;
import app.receiver.ImageVideoReceiver;
import app.util.CloudUtils;
import app.common.CollectionUtil;
import app.util3.CancelableTask;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public final class MediaFilterTask extends CancelableTask {
    public final ArrayList items;
    public final MediaDao selection;
    public final MediaOperationListener listener;

    public MediaFilterTask(ArrayList items, MediaDao selection, MediaOperationListener listener) {
        this.items = items;
        this.selection = selection;
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ArrayList valid = new ArrayList();
        try {
            // Only non-null media that have a motion photo are tried. An item is added to the
            // valid list only when its removal by unique id returns true.
            for (MediaData media : (ArrayList<MediaData>) items) {
                if (media != null && media.hasMotionPhoto() &&
                        CloudUtils.deleteFileByUniqueId(selection, media.getUniqueId())) {
                    valid.add(media);
                }
            }
            // The change broadcast is sent once, and only if at least one removal succeeded.
            if (!CollectionUtil.isEmpty(valid)) ImageVideoReceiver.sendImageVideoChangedBroadcast();
        } catch (InterruptedException ignored) { }
        return valid;
    }

    @Override
    public void onPostExecute(Object result) {
        ArrayList valid = (ArrayList) result;
        super.onPostExecute(valid);
        // The full input list comes first, followed by the successfully processed subset.
        if (listener != null) listener.onFinished(items, valid);
    }
}
