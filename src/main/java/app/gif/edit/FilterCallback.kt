package app.gif.edit

import app.base.activity.ValueCallback2

/**
 * Binds ValueCallback2 to GifEditView.
 */
interface FilterCallback : ValueCallback2<GifEditView> {
}
