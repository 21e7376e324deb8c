package app.picker

import app.base.activity.ValueCallback2

/**
 * Value callback that receives a nullable PickerItem. It adds no members.
 */
interface PickerView : ValueCallback2<PickerItem?>
