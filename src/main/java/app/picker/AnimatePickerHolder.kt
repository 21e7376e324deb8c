package app.picker

import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity

/**
 * Carries a SetupAction wherever a PickerTag is expected.
 */
class AnimatePickerHolder(val pickerActivity: AnimateStoryVideoPickerActivity.SetupAction) : PickerTag
