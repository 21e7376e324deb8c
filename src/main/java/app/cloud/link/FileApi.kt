/*
 * Declares the result holders the link calls return; each wraps an ApiResult as an OperationResult
 * and adds payload fields, any of which may be null.
 */
package app.cloud.link

import app.api.request.OperationResult
import app.content.model.ShareLink
import app.net.task.ApiResult

interface FileApi {
    class SearchResult(
        result: ApiResult,
        val url: String?,
        val isFolder: Boolean,
        val isEncrypted: Boolean,
        val isExpired: Boolean,
        val isShared: Boolean
    ) : OperationResult(result)

    class ItemListResult(result: ApiResult, val items: List<ShareLink>?) : OperationResult(result)
}
