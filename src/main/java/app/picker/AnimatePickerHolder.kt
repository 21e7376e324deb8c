package app.picker

import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity

/**
 * Carries the picker activity wherever a PickerTag is expected.
 */
class AnimatePickerHolder(val pickerActivity: AnimateStoryVideoPickerActivity) : PickerTag
