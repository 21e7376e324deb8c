package app.picker

import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity
import com.skt.prod.cloud.activities.story.animate.GifDurationSelectActivity
import com.skt.prod.cloud.model.MediaData

/**
 * Carries the picker activity wherever a PickerTag is expected.
 */
class AnimatePickerHolder(val pickerActivity: AnimateStoryVideoPickerActivity) : PickerTag {

    /**
     * Opens the GIF trim page for the chosen video. Request 1001 is the one whose RESULT_OK closes
     * the picker.
     */
    fun openGifTrimPage(data: MediaData, videoFilePath: String) {
        GifDurationSelectActivity.start(pickerActivity, data, videoFilePath, 1001)
    }
}
