/*
 * Pairs a FileData with an integer index; both are fixed once constructed.
 */
package app.util

import com.skt.prod.cloud.model.FileData

class FileEntry(
    val index: Int, val file: FileData
)
