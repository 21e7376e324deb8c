/*
 * Callback whose value is a nullable PickerFlag and which declares nothing more.
 */
package app.picker

import app.base.activity.NullableValueCallback

interface PickerListView : NullableValueCallback<PickerFlag?>
