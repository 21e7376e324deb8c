/*
 * Receives a clicked thumbnail's bounds, its media item and its position.
 */
package app.torvotro.listener;

import android.graphics.RectF;

import com.skt.prod.cloud.model.MediaData;

public interface ThumbnailClickListener {
    /** Callback for thumbnail clicks */
    void onItemClick(RectF bounds, MediaData item, int position);
}
