/*
 * Declares the result holders the phone data calls return; each wraps an ApiResult as an
 * OperationResult with one nullable payload field.
 */
package app.cloud.phone

import app.api.request.OperationResult
import app.net.task.ApiResult
import com.skt.prod.cloud.model.PhoneData

interface PhoneApi {
    class RegistrationResult(result: ApiResult, val token: String?) : OperationResult(result)
    class UploadResult(result: ApiResult, val uploadId: String?) : OperationResult(result)
    class PhoneListResult(result: ApiResult, val phones: List<PhoneData>?) : OperationResult(result)
    class StatusResult(result: ApiResult, val status: String?) : OperationResult(result)
}
