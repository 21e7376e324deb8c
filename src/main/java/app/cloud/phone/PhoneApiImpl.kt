/*
 * Each method creates one phone data request or task, runs it synchronously with run(), and then
 * wraps its response together with at most one payload field. Values are read from the task only
 * after run() returns. No task is reused, so concurrent calls do not share state here.
 */
package app.cloud.phone

import app.api.request.OperationResult
import app.cloud.network.NetworkType
import app.net.task.ApiResult
import app.upload.listener.ProgressListener

class PhoneApiImpl : PhoneApi {
    fun getRegistration(diskId: Long, dataGroup: Int, dataType: Int, createdDate: Long): PhoneApi.RegistrationResult? {
        val api = PhoneDataCheckUploadApi(diskId, dataGroup, dataType, createdDate)
        api.run()
        val token: String? = api.uploadUri
        val result: ApiResult = api.response
        return PhoneApi.RegistrationResult(result, token)
    }

    /**
     * Every argument is passed through to PhoneDataUploadTask in the same order, and the listener
     * may be null.
     */
    fun uploadFile(fileId: Long, uploadUri: String, filePath: String, phoneId: String?, dataGp: Int, dataType: Int, create_s: Long, isEncrypted: Boolean, requiredNetworkType: NetworkType, length: Long, listener: ProgressListener?): PhoneApi.UploadResult? {
        val api = PhoneDataUploadTask(fileId, uploadUri, filePath, phoneId, dataGp, dataType, create_s, isEncrypted, requiredNetworkType, length, listener)
        api.run()
        // uploadId is taken from the task's editYmdt field, which may be null, for example when
        // the upload gives no such value.
        val uploadId: String? = api.editYmdt
        val result: ApiResult = api.response
        return PhoneApi.UploadResult(result, uploadId)
    }

    fun downloadFile(downloadUri: String, fileId: Long, filePath: String, listener: ProgressListener?): OperationResult? {
        val api = PhoneDataDownloadTask(downloadUri, fileId, filePath, listener)
        api.run()
        return OperationResult(api.response)
    }

    fun getPhoneList(): PhoneApi.PhoneListResult? {
        val api = PhoneDataListApi()
        api.run()
        // phones is passed on as the task left it, so a null list and an empty list stay distinct
        // for callers.
        val phones = api.phoneDataList
        val result: ApiResult = api.response
        return PhoneApi.PhoneListResult(result, phones)
    }

    fun getPhoneStatus(dataGroup: Int, dataType: Int): PhoneApi.StatusResult? {
        val api = PhoneDataUpdateApi(dataGroup, dataType)
        api.run()
        // status is filled from the same editYmdt field name that uploadFile reads, here on a
        // PhoneDataUpdateApi.
        val status: String? = api.editYmdt
        val result: ApiResult = api.response
        return PhoneApi.StatusResult(result, status)
    }

    fun sendPhoneLog(diskId: Long, dataType: Int, dataGroup: Int, downloadUri: String?): OperationResult? {
        val api = PhoneDataDeleteApi(diskId, dataType, dataGroup, downloadUri)
        api.run()
        return OperationResult(api.response)
    }
}
