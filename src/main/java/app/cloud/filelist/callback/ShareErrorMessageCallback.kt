/*
 * Passes a message string, together with the holder's file, to the file operator's
 * showMoveCompleteMessage.
 */
package app.cloud.filelist.callback

internal class ShareErrorMessageCallback(private val errorCallback: ErrorMessageHolder) : MessageCallback<String> {
    override fun onMessage(result: String) {
        errorCallback.fileOperator.showMoveCompleteMessage(errorCallback.file, result)
    }
}
