package app.gif.edit

import app.base.activity.NullableValueCallback

/**
 * Binds NullableValueCallback to GifEditView.
 */
interface FilterCallback : NullableValueCallback<GifEditView> {
}
