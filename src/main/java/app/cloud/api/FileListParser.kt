package app.cloud.api

import android.util.Pair
import app.content.model.CountedId
import app.content.model.FileWithCount
import com.skt.prod.cloud.model.FileData
import org.json.JSONException
import org.json.JSONObject
import androidx.collection.LongSparseArray

/**
 * Parser for the per-item results of folder and file responses
 */
object FileListParser {

    /** The parser as Java callers reach it. */
    @JvmField
    val instance: FileListParser = this

    /**
     * Match the FOLDER_LIST and FILE_LIST entries of a response with the given indexes.
     * Each matched entry is removed from its index.
     *
     * @param targetPair Folder index (first) and file index (second), looked up by id
     * @param responseBody The response body
     * @return Pair of FileData lists. The first element contains the items whose RET_CODE is 0,
     * and the second one contains the others together with their RET_CODE.
     * @throws JSONException if parsing failed due to unusual or incompatible data format.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseFileDataResponse(
        targetPair: Pair<LongSparseArray<FileData>, LongSparseArray<FileData>>,
        responseBody: JSONObject
    ): Pair<ArrayList<FileData>, ArrayList<FileWithCount>> {
        val result = Pair(ArrayList<FileData>(), ArrayList<FileWithCount>())
        val indexFolder = targetPair.first;
        val indexFile = targetPair.second;

        // Step 1: collect folder list
        if (responseBody.has("FOLDER_LIST")) {
            val folderList = responseBody.getJSONArray("FOLDER_LIST")
            val folderSize = folderList.length()
            for (p in 0 until folderSize) {
                val record = folderList.getJSONObject(p)
                val folderId = record.getLong("FOLDER_ID")
                val folderData = indexFolder.get(folderId);
                // Entries whose id gets null from indexFolder.get are ignored entirely, so
                // unmatched entries may lack RET_CODE.
                if (folderData != null) {
                    // indexFolder.remove runs before RET_CODE is read. If RET_CODE is missing, the
                    // throw comes after remove was already called for this id.
                    indexFolder.remove(folderId)
                    val retCode = record.getInt("RET_CODE")
                    if (retCode == 0) {
                        result.first.add(folderData)
                    } else {
                        result.second.add(FileWithCount(folderData, retCode))
                    }
                }
            }
        }


        // Step 2: collect file list
        if (responseBody.has("FILE_LIST")) {
            val fileList = responseBody.getJSONArray("FILE_LIST")
            val fileSize = fileList.length()
            for (q in 0 until fileSize) {
                val record = fileList.getJSONObject(q)
                val fileId = record.getLong("FILE_ID")
                val fileData = indexFile.get(fileId);
                if (fileData != null) {
                    // Called before RET_CODE is read, as in the folder step.
                    indexFile.remove(fileId)
                    val retCode = record.getInt("RET_CODE")
                    if (retCode == 0) {
                        result.first.add(fileData)
                    } else {
                        result.second.add(FileWithCount(fileData, retCode))
                    }
                }
            }
        }
        // In both lists, folders come before files, and each keeps response order.
        return result
    }


    /**
     * Match the FOLDER_LIST and FILE_LIST entries of a response with the given id sets.
     *
     * @param folderIdSet Id set of folders
     * @param fileIdSet Id set of files
     * @param responseBody The response body
     * @return Pair of id lists. The first element contains the ids whose RET_CODE is 0,
     * and the second one contains the others together with their RET_CODE.
     * @throws JSONException if parsing failed due to unusual or incompatible data format.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseFileIdResponse(
        folderIdSet: Set<Long>,
        fileIdSet: Set<Long>,
        responseBody: JSONObject
    ): Pair<ArrayList<Long>, ArrayList<CountedId>> {
        // Same matching as parseFileDataResponse, but the id sets are only read. An id repeated in
        // the response is reported once per entry.
        val resultListPair = Pair(ArrayList<Long>(), ArrayList<CountedId>())
        // Step 1: collect folder list
        if (responseBody.has("FOLDER_LIST")) {
            val folderList = responseBody.getJSONArray("FOLDER_LIST")
            val folderSize = folderList.length()
            for (p in 0 until folderSize) {
                val record = folderList.getJSONObject(p)
                val fileId = record.getLong("FOLDER_ID")
                // Ids outside folderIdSet are skipped without reading RET_CODE.
                if (folderIdSet.contains(fileId)) {
                    val retCode = record.getInt("RET_CODE")
                    if (retCode == 0) {
                        resultListPair.first.add(fileId)
                    } else {
                        resultListPair.second.add(CountedId(fileId, retCode))
                    }
                }
            }
        }

        // Step 2: collect file list
        if (responseBody.has("FILE_LIST")) {
            val fileList = responseBody.getJSONArray("FILE_LIST")
            val fileSize = fileList.length()
            for (q in 0 until fileSize) {
                val record = fileList.getJSONObject(q)
                val fileId = record.getLong("FILE_ID")
                // Ids outside fileIdSet are skipped without reading RET_CODE.
                if (fileIdSet.contains(fileId)) {
                    val retCode = record.getInt("RET_CODE")
                    if (retCode == 0) {
                        resultListPair.first.add(fileId)
                    } else {
                        resultListPair.second.add(CountedId(fileId, retCode))
                    }
                }
            }
        }

        // Folder and file ids share one list, so equal numeric ids from both appear side by side.
        return resultListPair
    }
}
