/*
 * Any dialog button click repeats the owner's moveFilesToFolder with the same file, files and
 * callback, but with overwrite true.
 */
package app.cloud.filelist.callback

import android.content.DialogInterface

class OperationConfirmListener(private val owner:ConflictFileOperator.MoveOverwrite ) :DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.operation.moveFilesToFolder(owner.file,owner.files,true,owner.callback)
    }

}
