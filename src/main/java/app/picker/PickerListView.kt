package app.picker

import app.base.activity.ValueCallback2

/**
 * Value callback that receives a nullable PickerFlag. It adds no members.
 */
interface PickerListView : ValueCallback2<PickerFlag?>
