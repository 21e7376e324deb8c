package app.gallery.action;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a move of gallery items into the hidden folder: the items being moved when it starts,
 * then the items asked for and the items actually moved.
 */
public interface HiddenMoveListener {

    void onMoveStarted(ArrayList<MediaData> movedItems);

    void onMoveCompleted(List<MediaData> requested, List<MediaData> moved);
}
