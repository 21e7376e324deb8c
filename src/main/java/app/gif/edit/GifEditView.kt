package app.gif.edit

import app.animation.AnimateImageProvider

interface GifEditView {

	fun showError(message: String)

	fun showTitle(title: String)

	fun setDuration(duration: Int)

	fun setSaveEnabled(enabled: Boolean)

	fun setLoading(enabled: Boolean)

	fun showGifPreview()

	fun setPlaybackEnabled(enabled: Boolean)

	fun finishActivity(requestCode: Int)

	fun finishEditing()

	fun showProgress(percent: Int)

	fun showEditedImage(image: AnimateImageProvider)

	fun setFilters(filterCollection: Collection<FilterItem>)

	// pauses playback
	fun pausePlayback()

	fun refresh()

	fun reset()

	fun isPlaying() : Boolean

	fun getSelectedIndex() : Int

	/**
	 * FilterClickListener passes a newly built filter when none is stored for the index.
	 */
	fun showFilter(filter: c0.a.a.a.a.b)

	fun hideProgress()

}
