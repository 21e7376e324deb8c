/*
 * Contract that the GIF editing screen implements so presenters can drive its messages, saving and
 * loading state, playback, progress, edited image and filter previews.
 */
package app.gif.edit

import app.animation.AnimateImageProvider
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

interface GifEditView {

	fun showMessage(message: String)

	fun showTitle(title: String)

	fun setDuration(duration: Int)

	fun setSaveEnabled(enabled: Boolean)

	fun setLoading(enabled: Boolean)

	fun stopAnimation()

	fun setPlaybackEnabled(enabled: Boolean)

	fun finishActivity(requestCode: Int)

	fun finishEditing()

	fun showPercent(percent: Int)

	fun showEditedImage(image: AnimateImageProvider)

	fun setFilters(filterCollection: Collection<FilterItem>)

	// pauses playback
	fun pausePlayback()

	fun refresh()

	fun reset()

	fun isPlaying() : Boolean

	fun getSelectedIndex() : Int

	/**
	 * FilterClickListener calls this with the tapped cell's stored filter or with a plain
	 * GPUImageFilter.
	 */
	fun showFilter(filter: GPUImageFilter)

	fun publicHideProgress()

}
