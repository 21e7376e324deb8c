package app.util

import java.io.File

/**
 * How uploading one edited file ended: [errorCode] 0 on success, with [file] the file as stored;
 * any other code is the server or transfer error, and [file] may then be null.
 */
class FileUploadOutcome(val errorCode: Int, val file: File?)
