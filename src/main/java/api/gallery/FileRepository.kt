/*
 * Declares the result types that FileRepositoryImpl returns. Each one wraps an ApiResult in
 * OperationResult with a null second argument and carries the values parsed by one request, such
 * as change-log records, the last change-log id, a response marker, string pairs or id lists.
 */
package api.gallery

import android.util.Pair
import app.api.request.OperationResult
import app.content.model.SyncRecord
import app.net.task.ApiResult

interface FileRepository {
    class LatestVersionResult(result: ApiResult, val lastChangeLogId: Long) :
        OperationResult(result, null)

    class FileListResult(
            result: ApiResult,
            val changeLogs: List<SyncRecord>,
            val lastChangeLogId: Long,
            val responseMarker: Int
    ) :
        OperationResult(result, null) {
        /**
         * Alias that returns lastChangeLogId unchanged.
         */
        val changeLogTime: Long
            get() = lastChangeLogId
    }

    class ChangeLogsResult(
            result: ApiResult,
            val changes: List<SyncRecord>?,
            val lastChangeLogId: Long
    ) :
        OperationResult(result, null)

    class PairListResult(
        result: ApiResult,
        private val results: List<Pair<String, String>>
    ) : OperationResult(result, null) {

        fun getPairs(): List<Pair<String, String>> {
            return results
        }
    }

    class IdListResult(result: ApiResult, val results: List<Long>) : OperationResult(result, null)
}
