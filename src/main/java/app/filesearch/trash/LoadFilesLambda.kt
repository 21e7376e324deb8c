/*
 * Runs off the UI thread through Anko's async context: it searches the disk for files of the
 * fragment's search type and media type, sorted by date descending, passing 100 as the count. On a
 * nonzero result code it posts ShowErrorLambda to the UI thread and stops. Otherwise it fills the
 * slot loader with the files grouped by date, sets hasMore, and posts ShowBrowserLambda.
 */
package app.filesearch.trash

import app.cloud.files.api.CloudFileApiClient
import app.cloud.files.api.TrashResults
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.media.cache.DateGroupedMediaCache
import com.skt.prod.cloud.model.MediaData
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class LoadFilesLambda(val fragment: OverQuotaFragment) : (AnkoAsyncContext<OverQuotaFragment>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<OverQuotaFragment>) {
        val apiFragment = fragment
        val folderApi = apiFragment.folderApi
        val diskId = apiFragment.diskId
        val searchFragment = fragment
        val searchType: FileSearchType = searchFragment.fileSearchType
        val mediaType = searchFragment.mediaType
        val sortField = SortField.DATE
        val sortOrder = SortOrder.DESC
        // The cast needs folderApi to be a CloudFileApiClient.
        val timedItems: TrashResults.TimedItems =
                (folderApi as CloudFileApiClient).searchByType(diskId, searchType, mediaType, 100, sortField, sortOrder)
        if (timedItems.result.code != 0) {
            asyncContext.uiThread(
                    ShowErrorLambda(this, timedItems)
            )
            return
        }
        // A LinkedHashMap keeps the order in which groupByDate inserted the groups.
        val groupByDateMap: java.util.LinkedHashMap<Long, java.util.ArrayList<MediaData>> =
                DateGroupedMediaCache.groupByDate(
                        timedItems.files)
        // The timestamp, file count and index passed here all come from this one response.
        fragment.slotLoader.replaceData(
                groupByDateMap,
                timedItems.timestamp,
                timedItems.files.size,
                timedItems.index
        )
        // A positive index means more results remain; zero or a negative index ends paging.
        fragment.dataSource.hasMore = timedItems.index > 0
        asyncContext.uiThread(
                ShowBrowserLambda(this)
        )
    }
}
