/*
 * Passes each message it receives, together with the task's target folder, to the task owner's
 * copy-complete display.
 */
package app.cloud.filelist.callback

class FailureMessageHandler(private val task: CopyCompleteTask) : MessageCallback<String> {
    override fun onMessage(message: String) {
        task.owner.showCopyCompleteMessage(task.targetFolder, message)
    }

}
