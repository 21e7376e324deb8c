/*
 * Cursor over a cached media list whose refresh, when FileDataCache holds the album, reloads
 * children straight from the folder DAO instead of the base refresh. Children are kept only if
 * they are images or videos with nonzero fileStatus and not encrypted, converted to MediaData and
 * stored under key 0 of the cache before the listener hears the refresh ended.
 */
package app.media.cursor.source

import app.cloud.dao.FileDao
import app.cloud.file.cache.FileDataCache
import app.content.model.MediaCategory
import app.content.model.SortField
import app.content.model.SortOrder
import app.db.provider.FolderDaoFactory
import app.di.activities.AppComponent
import app.media.cursor.MediaCursor
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData

/**
 * 파일 정보를 데이터소스로 하여
 * 캐시된 앨범에서 바로 새로고침을 하기 위한 cursor 의 구현
 */
class MediaFileCache(
    cache: ArrayList<MediaData>,
    private val albumType: Int,
    private val albumId: Long,
    private val sortOrder: SortField,
    private val fileFilter: SortOrder
) : ArrayListMediaCursor<MediaData>(cache) {

    private val fileListProvider: FileDao = FolderDaoFactory.provideFolderDao((CloudApplication.getInstance()
            .preferences as AppComponent)
                .contextModule)

    override fun refreshCursor(position: Int, listener: MediaCursor.RefreshListener?) {
        // When the album is not cached, ArrayListMediaCursor's own refresh runs with the same
        // position and listener.
        if (FileDataCache.instance.contains(albumType, albumId)) {
            val result = fileListProvider.getSortedChildren(albumType, albumId, sortOrder, fileFilter)
            cache.put(0, result.filter {
                it.fileType.let { type ->
                    (type == MediaCategory.IMAGE || type == MediaCategory.VIDEO)
                        && it.fileStatus != 0
                        && !it.encryptedYn
                }
            }.map { it.buildMediaData() }.toCollection(ArrayList<MediaData>()))
            listener?.onRefreshEnd()
        } else super.refreshCursor(position, listener)
    }
}
