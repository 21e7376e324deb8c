/*
 * Callback whose value is a nullable PickerItem and which declares nothing more.
 */
package app.picker

import app.base.activity.NullableValueCallback

interface PickerView : NullableValueCallback<PickerItem?>
