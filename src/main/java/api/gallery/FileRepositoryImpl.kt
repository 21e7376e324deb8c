/*
 * Turns request objects into plain calls. Each method builds one request from its arguments, calls
 * run(), then reads that request's response and parsed fields and copies them into a
 * FileRepository result type. No state is kept between calls, so every call creates and runs a
 * fresh request.
 */
package api.gallery

import api.gallery.FileRepository.IdListResult
import api.gallery.FileRepository.PairListResult
import api.gallery.FileRepository.ChangeLogsResult
import api.gallery.FileRepository.LatestVersionResult
import api.gallery.FileRepository.FileListResult
import android.util.Pair
import app.cloud.files.api.TrashResults

class FileRepositoryImpl : FileRepository {
    fun fetchFileDetails(diskId: Long,
                         fileId: Long): TrashResults.ErrorResult {
        val api = GetImageProperty(diskId, fileId)
        api.run()
        return TrashResults.ErrorResult(api.response, api.metadata)
    }

    fun searchFiles(keyword: String, fileIdList: List<Long>): IdListResult {
        val api = CheckImageClassification(keyword, fileIdList)
        api.run()
        // A null id list becomes an empty list, so this result never holds null.
        return IdListResult(api.response, api.classifiedIds ?: emptyList<Long>())
    }

    fun fetchModelList(modelList: List<String>): PairListResult {
        val api = GetPetNameList(modelList)
        api.run()
        return PairListResult(api.response, api.petNames ?: emptyList<Pair<String, String>>())
    }

    fun fetchChangeLogs(fromChangeLogId: Long, toChangeLogId: Long): ChangeLogsResult {
        val api = GetChangeLog(fromChangeLogId, toChangeLogId)
        api.run()
        // Here changes is passed through without a null fallback, which ChangeLogsResult's
        // nullable field permits.
        return ChangeLogsResult(api.response, api.changes, api.lastChangeLogId)
    }

    fun fetchByToken(reason: String?): LatestVersionResult {
        val api = GetLastChangeLogId(reason)
        api.run()
        return LatestVersionResult(api.response, api.lastChangeLogId)
    }

    fun fetchFiles(lastChangeLogId: Long, markerStart: Int): FileListResult {
        val api =
                GetList(lastChangeLogId, markerStart)
        api.run()
        // Missing items fall back to an empty list, while the last change-log id and marker are
        // copied as parsed.
        return FileListResult(api.response, api.items ?: emptyList(),
                api.lastChangeLogId, api.responseMarker)
    }
}
