/*
 * Each method builds one request object, runs it synchronously with run(), and then copies its
 * response and payload fields into a result holder. The fields are read only after run() returns,
 * so they reflect that call, and no request object is kept between calls. Every method as written
 * returns a non-null holder.
 */
package app.cloud.link

import app.api.request.OperationResult
import app.net.task.ApiResult

class FileApiImpl : FileApi {
    fun createItem(
        fileId: Long, folderList: List<Long>, fileList: List<Long>,
        title: String, fileName: String, ttl: Long, password: Long
    ): FileApi.SearchResult? {
        val api = LinkCreateApi(fileId, folderList, fileList, title, fileName, ttl, password)
        api.run()
        // The link URL comes from linkUrl and may be null.
        val url: String? = api.linkUrl
        // The four flags are copied unchanged from the request's include fields and passed
        // positionally, so their order must match SearchResult's constructor.
        val isFolder: Boolean = api.includeMusicFile
        val isEncrypted: Boolean = api.includeEncryptFile
        val isExpired: Boolean = api.includeUploadFile
        val isShared: Boolean = api.includeMissingFile
        val result: ApiResult = api.response
        return FileApi.SearchResult(result, url, isFolder, isEncrypted, isExpired, isShared)
    }

    fun getFileInfo(linkId: Long): OperationResult? {
        val api = LinkDeleteApi(linkId)
        api.run()
        return OperationResult(api.response)
    }

    fun getShareLink(linkKey: String, userId: Long): OperationResult? {
        val api = LinkDownloadToCloudApi(linkKey, userId)
        api.run()
        return OperationResult(api.response)
    }

    fun getFileList(): FileApi.ItemListResult? {
        val api = LinkSendListApi()
        api.run()
        return FileApi.ItemListResult(api.response, api.linkList)
    }
}
