/*
 * Hosts the step where the user picks a GIF range from a video. onCreate builds the app bar, with
 * back and next wired to ActionClickListener, and then calls release, which keeps next disabled
 * until clearFrames enables it. The presenter is a VideoFrameExtractor. When the base class
 * delivers a bundle, GifEditActivity opens for a result. An OK from that screen is passed to this
 * screen's caller and closes this screen as well.
 */
package com.skt.prod.cloud.activities.story.animate

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.gif.edit.ExtractCallback
import app.gif.edit.ExtractResultListener
import app.gif.edit.VideoFrameExtractor
import app.story.editor.BaseVideoDurationSelectActivity
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import java.lang.ref.WeakReference

class GifDurationSelectActivity : BaseVideoDurationSelectActivity<ExtractCallback>(), ExtractResultListener {

    /**
     * Assigned only inside the app-bar block of onCreate. release turns it off and clearFrames
     * turns it back on.
     */
    lateinit var nextButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bar = getTActionBar()

        if (bar != null) {
            bar.setTitleText(CloudApplication.getInstance().getString(R.string.story_animation))
            bar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
            bar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
            bar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector,
                ActionClickListener(ActionClickListener.ID_BACK, this))
            nextButton = bar.addTextButton(R.string.common_next,
                R.drawable.appbar_right_text_button_text_color_black_selector,
                ActionClickListener(ActionClickListener.ID_NEXT, this))
        }

        // This call must come after the app-bar block because release writes to nextButton, which
        // is assigned there. Next stays disabled from here until clearFrames runs.
        release()

        val title = getString(R.string.story_animation_range_limit_desc)
        setMaxSelectableTimeText(title)
    }

    override fun deliverBundle(bundle: Bundle) {
        if (bundle != null) {
            // The private request code lets onActivityResult pick out the edit screen's answer.
            GifEditActivity.start(this, bundle, REQUEST_OPEN_GIF_EDIT_ACTIVITY)
        }
    }

    override fun createPresenter(): ExtractCallback {
        val presenter = VideoFrameExtractor()
        // The extractor reaches this activity only through a weak reference, so holding the
        // extractor does not keep the activity reachable.
        presenter.viewRef = WeakReference(this)
        return presenter
    }

    override fun release() {
        super.release()

        nextButton.isEnabled = false
    }

    /** True while the video of this screen is playing. */
    override fun isPlaying(): Boolean = playerView.getPlayer()?.isPlaying() == true

    /**
     * ActionClickListener logs its tap events under this name.
     */
    override fun getScreenName(): String {
        return "story.addgif.main"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK from the edit screen closes this one and forwards RESULT_OK. Any other result
        // or request code leaves the screen open and is not passed to super.
        if (requestCode == REQUEST_OPEN_GIF_EDIT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun show() {
        // Yes finishes the activity. No has a null listener, so it triggers no action here.
        val dialog = CloudDialog.showTwoChoiceDialog(this, getString(R.string.story_cancel_range),
            getString(R.string.story_cancel_history_question), getString(R.string.common_yes),
            getString(R.string.common_no), DialogInterface.OnClickListener { di, which -> finish() }, null)
        TaskRegistry.getOrCreateGroup(this).addTask(dialog)
        dialog.showDialog()
    }

    override fun clearFrames() {
        super.clearFrames()

        nextButton.isEnabled = true
    }

    companion object {
        private const val REQUEST_OPEN_GIF_EDIT_ACTIVITY = 1002

        /**
         * The caller gets its result through requestCode once the GIF edit completes. The source
         * media and the video path travel as extras under origin_media_data and video_file_path.
         */
        fun start(activity: Activity, data: MediaData, videoFilePath: String, requestCode: Int) {
            val intent = Intent(activity, GifDurationSelectActivity::class.java)
            intent.putExtra("origin_media_data", data)
            intent.putExtra("video_file_path", videoFilePath)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
