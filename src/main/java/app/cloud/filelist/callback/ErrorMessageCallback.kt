/*
 * Forwards each message to the owner's showMoveCompleteMessage, together with the target folder
 * given at construction.
 */
package app.cloud.filelist.callback

import com.skt.prod.cloud.model.FileData

class ErrorMessageCallback(private val owner:FileOperator,private val targetFolder:FileData) : MessageCallback<String>
{
    override fun onMessage(message: String) {
        owner.showMoveCompleteMessage(targetFolder,message)
    }
}
