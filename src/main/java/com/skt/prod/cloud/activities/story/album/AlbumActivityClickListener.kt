/*
 * Handles clicks on the album screen; the single listener class is told which button it serves by
 * mAction. Codes 0 and 4 leave the edit or create flow, asking for confirmation when the view
 * reports unsaved changes. Code 1 saves edits by comparing the adapter's current items with its
 * backup. Codes 2 and 3 log a tap event and then close the screen or show its content. Every
 * branch casts activity to AlbumActivity and its presenter to AlbumPresenterImpl, so any other
 * type throws ClassCastException.
 */
package com.skt.prod.cloud.activities.story.album

import album.data.AlbumEditRecorder
import album.view.AlbumPresenterImpl
import album.view.ReloadAlbumAction
import android.view.View
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.lib.stat.StatManager

class AlbumActivityClickListener(private val mAction: Int, private val activity: Any) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mAction) {
            // When there are unsaved changes, the confirmation dialog decides. A screen opened
            // directly in edit mode is closed; otherwise it only drops back to view mode.
            0 -> {
                val presenter = (activity as AlbumActivity).presenter as AlbumPresenterImpl
                val view = presenter.view
                if (view != null) {
                    if (view.hasChanges()) {
                        view.showCancelEditDialog()
                    } else if (presenter.startedInEditMode) {
                        view.finish()
                    } else {
                        view.setEditMode(false)
                    }
                }
            }

            // backupItems holds the images as they were before editing, and items holds them now.
            // Added = now minus before; deleted = before minus now. For example, before {A,B} and
            // now {B,C} gives add [C] and delete [A].
            1 -> {
                val albumActivity = activity as AlbumActivity
                val presenter = albumActivity.presenter

                val adapter = albumActivity.adapter
                val currentItems = adapter.filterImages(adapter.backupItems)
                val addItems = adapter.filterImages(adapter.items).minus(currentItems).toList()
                    .map { CreateDesc(it.albumDesc.fileId) }

                val adapter2 = albumActivity.adapter
                val selectedImages = adapter2.filterImages(adapter2.backupItems)
                val deleteMarkedItems = adapter2.filterImages(adapter2.items)
                val deleteItems = selectedImages.minus(deleteMarkedItems).toList().map { CreateDesc(it.albumDesc.fileId) }
                val text: String = albumActivity.titleEditText.text.toString()

                val albumPresenter = presenter as AlbumPresenterImpl
                val property = albumPresenter.albumProperty
                // Without an album property nothing is recorded or sent. A null createdTime is
                // sent as an empty string.
                if (property != null) {
                    AlbumEditRecorder.record(property)
                    // ReloadAlbumAction receives the same file ids and title that were sent, so
                    // the reload matches the update.
                    albumPresenter.updateAlbum(
                        property.cardId, property.createdTime ?: "", addItems, deleteItems, text,
                        ReloadAlbumAction(albumPresenter, addItems.map { it.fileId }, deleteItems.map { it.fileId }, text)
                    )
                }
            }

            2 -> {
                val albumActivity = activity as AlbumActivity
                (CloudApplication.getInstance().statApi() as StatManager).logEvent(albumActivity.screenName, "back", "tap")
                (albumActivity.presenter as AlbumPresenterImpl).view?.finish()
            }

            3 -> {
                val albumActivity = activity as AlbumActivity
                (CloudApplication.getInstance().statApi() as StatManager).logEvent(albumActivity.screenName, "more.main", "tap")
                (albumActivity.presenter as AlbumPresenterImpl).view?.showContent()
            }

            // Unlike code 0, this always finishes when nothing changed, because there is no view
            // mode to fall back to.
            4 -> {
                val view = ((activity as AlbumActivity).presenter as AlbumPresenterImpl).view
                if (view != null) {
                    if (view.hasChanges()) {
                        view.showCancelCreateDialog()
                    } else {
                        view.finish()
                    }
                }
            }

            else -> throw NullPointerException()
        }
    }
}
