/*
 * Opens the album story image and video viewer with an extra menu item, 39, that asks whether to
 * delete the shown media from the album. updateMenu enables that item from
 * StoryAlbumMediaData.enabled, and onMenuItemClicked shows the confirmation dialog for it. start
 * hands the media list over through MediaTransferUtil rather than as an intent extra.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.content.Context
import android.content.Intent
import app.imageviewer.DismissClickListener
import app.imageviewer.MediaDeleteClickListener
import app.media.cursor.source.ArrayListMediaCursor
import app.media.tile.OptionType
import app.ui.dialog.CloudDialog
import app.util.MediaTransferUtil
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.StoryAlbumMediaData

class AlbumStoryImageVideoViewerActivity : ImageVideoViewerActivity() {
    override fun updateMenu(data: MediaData?) {
        super.updateMenu(data)

        if (data is StoryAlbumMediaData) {
            // 39 is the menu item that deletes the media from the album
            menuControl.setItemEnabled(39, data.enabled)
        }
    }

    override fun onMenuItemClicked(id: Int): Boolean {
        // The base class gets the first chance at every id, and only ids it leaves unhandled reach
        // the when below.
        if (super.onMenuItemClicked(id)) {
            return true
        }

        when (id) {
            // Returns true for id 39 even when the current item is not a StoryAlbumMediaData and
            // no dialog is shown.
            39 -> {
                val data = getCurrentMediaData()
                if (data is StoryAlbumMediaData) {
                    val dialog = CloudDialog.buildTwoChoiceResDialog(
                        this,
                        R.string.story_delete_album_question, R.string.story_delete_album_remain_original_desc,
                        R.string.common_yes, R.string.common_no, MediaDeleteClickListener(data, this),
                        DismissClickListener, null)
                    TaskRegistry.getOrCreateGroup(this).addTask(dialog)
                    dialog.showDialog()
                }
            }
            else -> return false
        }

        return true
    }

    companion object {
        fun start(context: Context, mediaList: ArrayList<MediaData>, index: Int, pageCode: String) {
            val intent = Intent(context, AlbumStoryImageVideoViewerActivity::class.java)
            // With FLAG_ACTIVITY_SINGLE_TOP, a viewer already at the top of the task receives this
            // intent instead of a new instance starting.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            // The list is copied into an ArrayListMediaCursor that MediaTransferUtil holds with a
            // 2500 ms timeout, and only the returned key travels in the intent.
            intent.putExtra("extra_media_transfer_key", MediaTransferUtil.putTemporaryWithTimeout(
                ArrayListMediaCursor(ArrayList(mediaList)), 2500L))
            intent.putExtra("media_menu_type", OptionType.STORY_ALBUM_IMAGE_VIEWER)
            intent.putExtra("init_data_index", index)
            intent.putExtra("extra_page_code", pageCode)
            context.startActivity(intent)
        }
    }
}
