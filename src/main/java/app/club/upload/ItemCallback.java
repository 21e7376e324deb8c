/*
 * Callback pair for media item flows; ItemSelectionHandler calls onDone with a null second list.
 */
package app.club.upload;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public interface ItemCallback {
    void onItems(ArrayList<MediaData> items);

    void onDone(List<MediaData> items, List<MediaData> processed);
}
