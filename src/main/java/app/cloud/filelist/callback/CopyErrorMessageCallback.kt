/*
 * Passes a message string, together with the handler's file, to the file operator's
 * showMoveCompleteMessage.
 */
package app.cloud.filelist.callback

internal class CopyErrorMessageCallback constructor(private val copyCallback: CopyErrorHandler) : MessageCallback<String> {
    override fun onMessage(result: String) {
        copyCallback.fileOperator.showMoveCompleteMessage(copyCallback.file, result)
    }
}
