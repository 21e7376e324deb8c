/*
 * Any dialog button click repeats the owner's copyToFolder with the same file, files and callback,
 * but with overwrite forced to true.
 */
package app.cloud.filelist.callback

import android.content.DialogInterface

class CopyOverwriteConfirmListener(private val owner:ConflictFileOperator.CopyConfirm) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.operation.copyToFolder(owner.file,owner.files,true,owner.callback)
    }
}
