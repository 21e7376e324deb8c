/*
 * Passes a message string, together with the handler's file, to the file operator's
 * showCopyCompleteMessage.
 */
package app.cloud.filelist.callback

class RenameErrorMessageCallback constructor(private val renameCallback: ShareErrorHandler) : MessageCallback<String> {
    override fun onMessage(result: String) {
        renameCallback.fileOperator.showCopyCompleteMessage(renameCallback.file, result)
    }
}
