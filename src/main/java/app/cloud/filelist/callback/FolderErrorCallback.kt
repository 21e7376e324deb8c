/*
 * Forwards each message to the owner's showCopyCompleteMessage, along with the file given at
 * construction.
 */
package app.cloud.filelist.callback

import com.skt.prod.cloud.model.FileData

class FolderErrorCallback(private val owner:FileOperator,private val file:FileData) : MessageCallback<String>
{
    override fun onMessage(message: String) {
        owner.showCopyCompleteMessage(file,message)
    }
}
