/*
 * Declares the label call results; each wraps an ApiResult as an OperationResult and carries a
 * nullable list of keywords or keyword groups.
 */
package e.a.a.a.p.p.label

import app.api.request.OperationResult
import app.content.model.ImageSuggestKeyword
import app.content.model.KeywordGroup
import app.net.task.ApiResult

interface LabelApi {

    class KeywordResult(result: ApiResult, val keywords: List<ImageSuggestKeyword>?) : OperationResult(result)

    class CategoryResult(result: ApiResult, val categories: List<KeywordGroup>?) : OperationResult(result)
}
