/*
 * Turns a chosen video time range into a running frame extraction and gives the view a key to it.
 * onDurationSelected reads width and height from the player's format and starts a FrameExtractor
 * over that range. It stores the extractor through MediaTransferUtil, then packs the path, range,
 * key and source file id into a Bundle for deliverBundle. The other overrides limit the selection
 * to 1000–60000 and set its starting bounds.
 */
package app.gif.edit

import android.media.MediaFormat
import android.os.Bundle
import app.story.editor.BaseVideoDurationSelectPresenter
import app.story.editor.ClipEditorView
import app.transfer.mapping.FrameExtractor
import app.transfer.mapping.TexturePlayer
import app.util.CloudUtils
import app.util.MediaTransferUtil
import com.skt.prod.cloud.model.MediaData
import java.io.File

internal class VideoFrameExtractor : BaseVideoDurationSelectPresenter<ExtractResultListener>(), ExtractCallback {

	override fun onDurationSelected(startTime: Long, endTime: Long, selectedVideoPath: String,
						originMediaData: MediaData, player: TexturePlayer) {

		// Without a live view, nothing is extracted.
		val view: ExtractResultListener = viewRef.get() ?: return

		val width = CloudUtils.getIntegerSafe(player.videoFormat, MediaFormat.KEY_WIDTH)
		val height = CloudUtils.getIntegerSafe(player.videoFormat, MediaFormat.KEY_HEIGHT)

		val extractor = FrameExtractor()
		extractor.prepare(File(selectedVideoPath), startTime, endTime, width, height)
		extractor.startExtraction()

		val extractionKey = MediaTransferUtil.putTemporaryWithTimeout(extractor, 2500)
		// With a null key no Bundle is sent, although extraction has already started.
		if (extractionKey != null) {
			val params = Bundle()
			params.putString("extra_video_Key", selectedVideoPath)
			params.putLong("extra_duration_start", startTime)
			params.putLong("extra_duration_end", endTime)
			params.putString("extra_extractor_object_key", extractionKey)
			val fileData = originMediaData.toFileData()
			params.putLong("extra_source_file_id", fileData.fileId)
			view.deliverBundle(params)
		}
	}

	override fun isValidPath(filePath: String) : Boolean = true

	override fun getMaxSelectionDuration() : Long = 60000L

	override fun getMinSelectionDuration() : Long = 1000L


	override fun onDurationChanged() {
	}

	override fun onSeekPreview(position: Long) {
		// NOP
	}

	// The selected range spans 1 to at most 6 seconds
	override fun initSelection(duration: Long, view: ExtractResultListener?) {
		val v = view

		// Offsets are fractions of duration. A duration of 4000 selects 1000–4000 with offsets
		// 0.25 to 1; a duration of 12000 selects 1000–6000 with offsets about 0.083 to 0.5.
		if (duration < 6000L) {
			updateCurrentSelectDuration(1000L, duration)
			v?.setOffset(1000L/duration.toFloat(), 1f)
		} else {
			updateCurrentSelectDuration(1000L, 6000L)
			v?.setOffset(1000L/duration.toFloat(),
					6000L/duration.toFloat())
		}
	}

	override fun isPlayerReady(): Boolean {
		return true
	}
}
