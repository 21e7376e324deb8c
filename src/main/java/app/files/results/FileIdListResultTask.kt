/*
 * Extends HideApi so that, once the base finish has handled the response, a code-0 result is
 * parsed against the ids in source and spread into the caller's three lists: the parser's first
 * list, all of its CountedId failures, and a processed list built from both. A JSONException sets
 * the code to 101 and appends nothing.
 */
package app.files.results

import android.util.Pair
import app.cloud.api.FileListParser
import app.content.model.CountedId
import app.hidden.api.HideApi
import app.net.task.ApiResult
import app.util.CollectionUtils
import com.skt.prod.cloud.model.FileData
import org.json.JSONException
import org.json.JSONObject

internal class FileIdListResultTask constructor(private val source: List<Long>, private val fileListsResult: Triple<ArrayList<Long>, ArrayList<CountedId>, ArrayList<Long>>, secretToken: String?, clientId: Long, folderId: Long, listOnly: Boolean, secretToken0: String?, clientId0: Long, folderId0: Long, fileNames: List<FileData>?, fileIds: List<Long>?, markHidden: Boolean) : HideApi(secretToken, clientId, folderId, fileNames, fileIds, markHidden) {
    override fun finish(result: ApiResult, responseBody: JSONObject?): ApiResult {
        val hideApiResult: ApiResult = super.finish(result, responseBody)
        if (hideApiResult.code == 0) {
            // Failures with code 51300 or 51200 are still counted as processed ids.
            try {
                // A LinkedHashSet drops repeated ids but keeps request order, so source [7, 3, 7]
                // becomes {7, 3}.
                val check: MutableSet<Long> = LinkedHashSet<Long>()
                for (uniqueId in source) {
                    check.add(uniqueId)
                }
                // responseBody!! assumes a code-0 result has a body; a null body throws a
                // NullPointerException, which the JSONException catch does not handle.
                val dataPair: Pair<ArrayList<Long>, ArrayList<CountedId>> = FileListParser.parseFileIdResponse(emptySet(), check, responseBody!!)
                val filterList: ArrayList<Long> = ArrayList<Long>()
                if (!CollectionUtils.isEmpty(dataPair.first)) {
                    filterList.addAll(dataPair.first)
                }
                val remains: ArrayList<CountedId> = ArrayList<CountedId>()
                for (getCount in dataPair.second) {
                    if (getCount.count == 51300 || getCount.count == 51200) {
                        remains.add(getCount)
                    }
                }
                // With a first list [4] and failures (5, 51300) and (6, 400), the third list
                // becomes [4, 5].
                for (getCount in remains) {
                    filterList.add(getCount.uniqueId)
                }
                fileListsResult.first.addAll(dataPair.first)
                fileListsResult.second.addAll(dataPair.second)
                fileListsResult.third.addAll(filterList)
            } catch (e: JSONException) {
                hideApiResult.code = 101
            }
        }
        return hideApiResult
    }
}
