/*
 * Lets the user create a share link for a story album. launch puts the album property in the
 * intent. onCreate checks that property, assigns both lateinit fields and only then calls
 * super.onCreate. getInitialNames builds the suggested file name and title from the album's start
 * and end times. createLink sends the share request on a background task and turns the result code
 * into a share dialog, a toast and, for some codes, closing the screen.
 */
package com.skt.prod.cloud.activities.share

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.calendar.grid.DayGrid.Granularity
import app.cloud.story.CloudStoryManager
import app.cloud.story.StoryListener
import app.di.activities.AppComponent
import app.media.payloads.ShareAlbumResponse as AlbumShareResponse
import app.media.payloads.FileInfo
import app.media.payloads.StoryResults as StoryApi
import app.media.payloads.StoryApiImpl
import app.net.task.ApiResult
import app.share.apps.ShareLinkSettingActivity
import app.toast.CloudToast
import app.util.TimeUtils
import app.util2.Logger
import app.util3.CancelableTask
import app.util3.FileUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaTime
import com.skt.prod.cloud.model.story.AlbumDesc
import com.skt.prod.cloud.model.story.AlbumProperty

class StoryAlbumLinkShareSettingActivity : ShareLinkSettingActivity() {
    /**
     * Taken from the app component's downloaderProvider in onCreate. createLink casts it to
     * CloudStoryManager, so any other StoryListener implementation would throw ClassCastException
     * inside the background task.
     */
    lateinit var storyManager: StoryListener
    /**
     * Read from the launch intent and assigned only when both startTime and endTime are non-null.
     * This happens before super.onCreate, so the field is set before the base activity's own
     * onCreate runs.
     */
    lateinit var albumProperty: AlbumProperty

    /**
     * Wraps the share request in a CancelableTask that is registered in this activity's task group
     * and started with executeParallel. The blocking dialog shown in onPreExecute is removed in
     * onPostExecute whatever the outcome.
     */
    override fun createLink(title: String, fileName: String, useDays: Int, useCount: Int) {
        val task = object : CancelableTask<Unit, Unit, StoryApi.NameResult>() {
            override fun onPreExecute() {
                // Inside the anonymous task, `this` is the task, so cancelling the dialog cancels
                // the request.
                showBlockingDialogInternal(true, false, DialogInterface.OnCancelListener { this.cancel(true) }, this@StoryAlbumLinkShareSettingActivity)
            }

            // Runs off the main thread. A failed request does not throw here: it is wrapped into a
            // NameResult, and its code decides the branch in onPostExecute.
            override fun doInBackground(vararg params: Unit?): StoryApi.NameResult {
                val manager = storyManager
                val cardId = albumProperty.cardId
                val cloudStoryManager = manager as CloudStoryManager

                // Not signed in: report error 113 without calling the server
                if (!cloudStoryManager.authManager.get().hasUserNo()) {
                    return StoryApi.NameResult(ApiResult(113, ""), null, false, false, false, false)
                }

                val storyApi = cloudStoryManager.repository
                val userNo = cloudStoryManager.authManager.get().userNo
                // useCount becomes maxDownloadCount and useDays becomes duration in the request
                // body sent for this user and card.
                val apiResponse = (storyApi as StoryApiImpl).api()
                    .shareAlbum(userNo, cardId, FileInfo(title, fileName, maxDownloadCount = useCount, duration = useDays))
                // The body may be missing or of another type; the safe cast yields null, and that
                // leads to the failure branch below.
                val shareResponse = apiResponse.response?.body() as AlbumShareResponse?

                return if (apiResponse.isSuccessful && shareResponse?.link != null) {
                    StoryApi.NameResult(
                        apiResponse.toApiResult(), shareResponse.link,
                        "Y" == shareResponse.durationModifiedYn, "Y" == shareResponse.fileNameModifiedYn,
                        "Y" == shareResponse.countModifiedYn, "Y" == shareResponse.titleModifiedYn
                    )
                } else {
                    // The server's result code is kept, but the link is null. A code of 0 with no
                    // link therefore reaches the first branch and shows nothing.
                    StoryApi.NameResult(apiResponse.toApiResult(), null, false, false, false, false)
                }
            }

            override fun onPostExecute(result: StoryApi.NameResult) {
                dismissBlocking(this@StoryAlbumLinkShareSettingActivity)

                // Each listed code gets its own toast, and any other code gets the generic failure
                // toast. Codes 68405, 63013 and 63014 also close the screen; the others leave it
                // open so the user can change the settings and try again.
                when (result.result.code) {
                    0 -> {
                        val share = result.name
                        if (share != null) {
                            showShareDialog(share)
                            // Only the duration and file-name flags add the extra toast; the count
                            // and title flags are read into the result but not used here.
                            if (result.durationModified || result.fileNameModified) {
                                CloudToast.showResource(R.string.share_complete_exception_desc, Toast.LENGTH_SHORT)
                            }
                        }
                    }

                    106 -> CloudToast.showResource(R.string.setting_link_progress_execute_wait_desc_and, Toast.LENGTH_SHORT)

                    68405 -> {
                        CloudToast.showResource(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
                        finish()
                    }

                    63011 -> CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)

                    63013 -> {
                        CloudToast.showResource(R.string.share_link_fail_over_size_desc, Toast.LENGTH_SHORT)
                        finish()
                    }

                    63014 -> {
                        CloudToast.showResource(R.string.share_link_fail_over_count_desc, Toast.LENGTH_SHORT)
                        finish()
                    }

                    else -> CloudToast.showResource(R.string.share_link_fail_desc_and, Toast.LENGTH_SHORT)
                }
            }
        }
        TaskRegistry.getOrCreateGroup(this).addTask(task)
        task.executeParallel(null)
    }

    /**
     * Every path calls super.onCreate exactly once. The early-return paths call finish() first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent == null) {
            finish()
            super.onCreate(savedInstanceState)
            return
        }

        val property = intent.getParcelableExtra<AlbumProperty>("extra_album_property")
        // Both times are needed for the initial names, so the screen closes when either is
        // missing; super.onCreate still runs (Android requires it) and stops early once finishing.
        if (property == null || property.startTime == null || property.endTime == null) {
            finish()
            super.onCreate(savedInstanceState)
            return
        }

        // Both casts are unchecked, so a different application component type would crash
        // onCreate.
        this.storyManager = (CloudApplication.getInstance().component() as AppComponent).downloaderProvider.get()
        this.albumProperty = property
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns (file name with extension, base name without extension), or ("", "") when a time is
     * missing or a single-item album has an empty feed list. For example, a multi-item album whose
     * times fall on one date gives ("ALBUM_<date>.zip", "ALBUM_<date>"). An album spanning two
     * dates gives "ALBUM_<start>_<end>".
     */
    override fun getInitialNames(): android.util.Pair<String, String> {
        val start = albumProperty.startTime
        val end = albumProperty.endTime
        if (start == null || end == null) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error("StoryAlbumLinkShareSettingActivity", "Sort time is empty")
            return android.util.Pair("", "")
        }

        // A single-item album keeps its file's own extension; any other count, including 0, gets
        // "zip".
        val extension = if (albumProperty.albumCount == 1) {
            if (albumProperty.albumFeedList.isEmpty()) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("StoryAlbumLinkShareSettingActivity", "Failed to ger album desc")
                return android.util.Pair("", "")
            }
            // The cast throws ClassCastException if the first feed entry is not an AlbumDesc.
            val albumDesc = albumProperty.albumFeedList[0] as AlbumDesc
            FileUtils.getFileExtension(albumDesc.fileName)
        } else {
            "zip"
        }

        val baseName: String
        val startTime = MediaTime(TimeUtils.parseTimeMillis(start))
        val endTime = MediaTime(TimeUtils.parseTimeMillis(end))
        // Times on the same calendar date produce one date in the name. Otherwise the start and
        // end dates are joined by '_'.
        if (startTime.isSameGroup(endTime, Granularity.DATE)) {
            baseName = StringBuilder("ALBUM_").apply {
                append(TimeUtils.formatDateCompact(startTime.time))
            }.toString()
        } else {
            baseName = StringBuilder("ALBUM_").apply {
                append(TimeUtils.formatDateCompact(startTime.time))
                append('_')
                append(TimeUtils.formatDateCompact(endTime.time))
            }.toString()
        }

        val fileName = StringBuilder().apply {
            append(baseName)
            append('.')
            append(extension)
        }.toString()
        return android.util.Pair(fileName, baseName)
    }

    companion object {
        /**
         * The album travels as a Parcelable extra under "extra_album_property", the key onCreate
         * reads back.
         */
        fun launch(context: Context, albumProperty: AlbumProperty) {
            val intent = Intent(context, StoryAlbumLinkShareSettingActivity::class.java)
            intent.putExtra("extra_album_property", albumProperty)
            context.startActivity(intent)
        }
    }
}
