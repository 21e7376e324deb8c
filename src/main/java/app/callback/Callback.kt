package app.callback

/**
 * onResult carries two Long values and two nullable strings. Error and dismissable messages each pass one
 * nullable string.
 */
interface Callback {
    fun onResult(idx: Long, id: Long, message: String?, action: String?)
    fun onError(error: String?)
    fun onDismissableMessage(s: String?)
}
