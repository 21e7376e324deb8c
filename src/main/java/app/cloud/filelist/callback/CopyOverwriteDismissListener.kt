/*
 * Ignores progress value 1; any other value calls notifyViewDestroyed on the owner's operation
 * fragment.
 */
package app.cloud.filelist.callback

import app.util3.ProgressCallback

class CopyOverwriteDismissListener(private val owner:ConflictFileOperator.CopyOverwrite) : ProgressCallback
{
    override fun onProgress(progress: Int) {
        if(progress===1)return
        owner.operation.fragment.notifyViewDestroyed()
    }

}
