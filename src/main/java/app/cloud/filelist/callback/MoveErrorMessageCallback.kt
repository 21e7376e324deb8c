/*
 * Passes a message string, together with the move handler's file, to the file operator's
 * showMoveCompleteMessage.
 */
package app.cloud.filelist.callback

internal class MoveErrorMessageCallback constructor(private val moveCallback: MoveErrorHandler) : MessageCallback<String> {
    override fun onMessage(result: String) {
        moveCallback.fileOperator.showMoveCompleteMessage(moveCallback.file, result)
    }
}
