/*
 * Pairs one hash string with a mutable list of file strings.
 */
package app.backup.module

class FileHashList(
    val fileHash: String,
    val files: ArrayList<String>
)
