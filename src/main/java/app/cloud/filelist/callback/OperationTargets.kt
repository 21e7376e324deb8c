package app.cloud.filelist.callback

import com.skt.prod.cloud.model.FileData

/*
 * The operator and the target folder of a finished copy, move, rename or share, as the message
 * callbacks (CopyErrorMessageCallback, MoveErrorMessageCallback, RenameErrorMessageCallback,
 * ShareErrorMessageCallback, FailureMessageHandler) read them to show the operation's message.
 */

class CopyErrorHandler(val fileOperator: FileOperator, val file: FileData)

class MoveErrorHandler(val fileOperator: FileOperator, val file: FileData)

class ShareErrorHandler(val fileOperator: FileOperator, val file: FileData)

class ErrorMessageHolder(val fileOperator: FileOperator, val file: FileData)

class CopyCompleteTask(val owner: FileOperator, val targetFolder: FileData)
