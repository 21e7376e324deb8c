/*
 * Two-stage listener for media operations: onResult says whether the user confirmed (OK) or
 * cancelled, and onFinished later gives the items and a processed list that may be null.
 */
package app.club.upload;

import com.skt.prod.cloud.model.MediaData;

import java.util.List;

public interface MediaOperationListener {
    void onResult(MediaOperationListener.OperationResult result);

    void onFinished(List<MediaData> items, List<MediaData> processed);

    public static enum OperationResult {
        OK,
        CANCEL;

        private OperationResult() {
        }
    }
}
