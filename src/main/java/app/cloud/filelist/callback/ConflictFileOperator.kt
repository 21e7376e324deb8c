package app.cloud.filelist.callback

import androidx.core.os.CancellationSignal
import com.skt.prod.cloud.model.FileData

/**
 * A copy or move that waits on the duplicate dialog: the operator that runs it, the target
 * folder, the files and the cancellation signal of the whole operation. The dialog's listeners
 * (CopyOverwriteConfirmListener, ReplaceConfirmListener, SkipConfirmListener,
 * OperationConfirmListener and the dismiss listeners) read it.
 */
object ConflictFileOperator {

    class CopyConfirm(val operation: FileOperator, val file: FileData, val files: List<FileData>, val callback: CancellationSignal)

    class CopyOverwrite(val operation: FileOperator, val file: FileData, val files: List<FileData>, val callback: CancellationSignal)

    class MoveConfirm(val operation: FileOperator, val file: FileData, val files: List<FileData>, val callback: CancellationSignal)

    class MoveOverwrite(val operation: FileOperator, val file: FileData, val files: List<FileData>, val callback: CancellationSignal)
}
