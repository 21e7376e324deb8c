/*
 * Pairs an ApiResult with an optional message that defaults to null.
 */
package app.api.request

import app.net.task.ApiResult

open class OperationResult @JvmOverloads constructor(@JvmField val result: ApiResult, @JvmField val message: String? = null)
