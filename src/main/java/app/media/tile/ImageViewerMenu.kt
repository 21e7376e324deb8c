/*
 * Options menu for the story album image viewer: it offers three popup options, all bound to the
 * one debounced listener, and reports the same visibilities for every item.
 */
package app.media.tile

import android.content.Context
import app.fileoption.PopupMenuView
import com.skt.prod.cloud.model.MediaData
import e.a.a.b.a.support.DebouncedClickListener

internal class ImageViewerMenu constructor(
    context: Context,
    onMenuItemClickedListener: DebouncedClickListener
) : OptionView(context, onMenuItemClickedListener) {

    override fun getType() = OptionType.STORY_ALBUM_IMAGE_VIEWER

    override fun createPopupOption(listener: DebouncedClickListener): PopupMenuView.Builder {
        return PopupMenuView.Builder(context, 1, false).apply {
            addOption(40, listener)
            addOption(13, listener)
            addOption(39, listener)
        }
    }

    /**
     * These answers ignore the data, and updateState does nothing, so the menu never changes with
     * the shown media.
     */
    override fun getPrimaryVisibility(data: MediaData) = Visibility.GONE

    override fun getEnabledVisibility(data: MediaData) = Visibility.VISIBLE_ENABLED

    override fun updateState(data: MediaData) {
        /**no-op*/
    }
}
