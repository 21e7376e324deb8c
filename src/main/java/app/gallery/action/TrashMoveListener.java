package app.gallery.action;

import com.skt.prod.cloud.model.MediaData;

import java.util.List;

/**
 * Follows a move of gallery items to the trash: the user's answer to the confirm dialog, then the
 * items asked for and the items actually moved.
 */
public interface TrashMoveListener {

    enum Result {
        OK,
        CANCEL
    }

    void onConfirmResult(Result result);

    void onMoveCompleted(List<MediaData> requested, List<MediaData> moved);
}
