/*
 * An image slot computes its overlay label once, at construction. It uses the burst count when
 * there is more than one, otherwise a video's formatted duration when known; encrypted or missing
 * media, and anything else, get null.
 */
package app.core.base.common.ui.media.view.calendar.thumbnail;

import android.graphics.RectF;

import app.content.model.MediaCategory;
import app.thumbnail.slot.Slot;
import app.util.TimeUtils;

import com.skt.prod.cloud.model.MediaData;

public class ImageSlot extends Slot {

    public String label;

    public ImageSlot(RectF position, MediaData media, int index) {
        super(position, media, index);

        String text = null;
        if (media != null && !media.isEncrypted()) {
            // A burst of 3 gives the label "3", even for a video.
            boolean has_media_count = media.getBurstCount() > 1;
            if (has_media_count) {
                text = String.valueOf(media.getBurstCount());
            } else if (media.getCategory() == MediaCategory.VIDEO && media.getDuration() != -1) {
                text = TimeUtils.formatDuration((int) media.getDuration());
            }
        }
        label = text;
    }

    @Override
    public SlotType getType() {
        return SlotType.SLOT_TYPE_IMAGE;
    }
}
