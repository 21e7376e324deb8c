package app.callback

/**
 * onResult carries two Long values and two nullable strings. Error and dismissable messages each pass one
 * nullable string.
 */
interface Callback {
    fun onResult(i: Long, i2: Long, d: String?, d2: String?)
    fun onError(error: String?)
    fun onDismissableMessage(s: String?)
}
