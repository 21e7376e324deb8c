package app.filesearch.trash

import app.cloud.files.api.CloudFileApiClient
import app.cloud.files.api.TrashResults
import app.content.model.MediaType2
import app.content.model.SortField
import app.content.model.SortOrder
import app.media.cache.DateGroupedMediaCache
import com.skt.prod.cloud.model.MediaData

class LoadFilesLambda(val fragment: OverQuotaFragment) : (h0.c.a.a) -> Unit {
    override fun invoke(asyncContext: h0.c.a.a) {
        val apiFragment = fragment
        val folderApi = apiFragment.folderApi
        val diskId = apiFragment.diskId2
        val searchFragment = fragment
        val searchType: MediaType2 = searchFragment.fileSearchType
        val mediaType = searchFragment.mediaType
        val sortField = SortField.DATE
        val sortOrder = SortOrder.DESC
        val timedItems: TrashResults.TimedItems =
                (folderApi as CloudFileApiClient).searchByType(diskId, searchType, mediaType, 100, sortField, sortOrder)
        if (timedItems.operation.result != 0) {
            h0.c.a.b.a(asyncContext,
                    ShowErrorLambda(this, timedItems)
            )
            return
        }
        val groupByDateMap: java.util.LinkedHashMap<Long, java.util.ArrayList<MediaData>> =
                DateGroupedMediaCache.groupByDate(
                        timedItems.files)
        OverQuotaFragment.getSlotLoader(fragment).replaceData(
                groupByDateMap,
                timedItems.timestamp,
                timedItems.files.size,
                timedItems.index
        )
        OverQuotaFragment.getDataSource(fragment).setHasMore(timedItems.index > 0)
        h0.c.a.b.a(asyncContext,
                ShowBrowserLambda(this)
        )
    }
}
