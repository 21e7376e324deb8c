/*
 * Wraps each server request in one synchronous call: a method builds one request object from its
 * arguments, calls run(), then copies the response and the request's result fields into a result
 * type from ApiResults or TrashResults. The response is never inspected here, so callers must
 * check it for errors themselves. getFileTree, moveFiles and copyFiles split a two-part result
 * into file and folder lists, each defaulting to empty. removeFilesWithResults and
 * listFilesAndFolders instead hand three fresh lists to a HideApi subclass that fills them in its
 * finish step, and read them only after run() returns. No state is kept between calls.
 */
package app.files.results

import app.api.request.OperationResult
import app.cloud.files.api.TrashResults
import app.fennedex.api.resource.CheckCopyRequest
import app.fennedex.api.resource.CheckDecryptFileRequest
import app.fennedex.api.resource.CheckEncryptFileRequest
import app.fennedex.api.resource.CheckMoveRequest
import app.fennedex.api.resource.CheckPasswordRequest
import app.fennedex.api.resource.CopyRequest
import app.fennedex.api.resource.CreateFolderRequest
import app.fennedex.api.resource.DecryptFileRequest
import app.fennedex.api.resource.DeleteRequest
import app.fennedex.api.resource.EncryptFileRequest
import app.fennedex.api.resource.ExtractFileRequest
import app.fennedex.api.resource.FolderCheckUploadRequest
import app.fennedex.api.resource.GetFolderByIdRequest
import app.fennedex.api.resource.GetImagePropertyRequest
import app.fennedex.api.resource.GetListApi
import app.fennedex.api.resource.GetStreamingUrlApi
import app.fennedex.api.resource.MoveApi
import app.fennedex.api.resource.RenameApi
import app.fennedex.api.resource.RequestUnlockEmailApi
import app.fennedex.api.resource.SecuredDownloadRequest as SecuredDiskRequest
import app.fennedex.api.resource.SecuredDiskUploadRequest
import app.content.model.CountedId
import app.content.model.FileWithCount
import app.content.model.SortField
import app.content.model.SortOrder
import app.hidden.api.CheckHideApi
import app.hidden.api.CheckHiddenDiskApi
import app.hidden.api.CheckUnhideApi
import app.hidden.api.CreateHiddenDiskApi
import app.hidden.api.DeleteHiddenDiskApi
import app.hidden.api.EnterHiddenDiskApi
import app.hidden.api.GetSecretTokenApi
import app.hidden.api.UnhideApi
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.model.FileData

/**
 * Declares no fields, so calls share nothing; each request object is local to the method that
 * creates it.
 */
class FileApiImpl : ApiResults {
    /**
     * Runs CheckCopyRequest for fileList under folderId and returns its response and items as an
     * EntryListFailure, whether or not the response reports success.
     */
    fun listFiles(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileList: List<FileData>
    ): TrashResults.EntryListFailure {
        val api = CheckCopyRequest(secretToken, clientId, folderId, fileList)
        api.run()
        return TrashResults.EntryListFailure(api.response, api.items)
    }

    fun removeFilesById(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileIds: List<Long>
    ): ApiResults.ToggleListResultAlt {
        // Fills the id slot of CheckHideApi and passes null for the FileData slot; deleteFiles
        // below does the reverse with the same request, so the two differ only in how the entries
        // are identified.
        val api: CheckHideApi = CheckHideApi(secretToken, clientId, folderId, null, fileIds)
        api.run()
        return ApiResults.ToggleListResultAlt(api.response, api.hidable, api.warning, api.parsedEntries)
    }

    fun removeFilesWithResults(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileIds: List<Long>,
        markHidden: Boolean
    ): ApiResults.IdListsResult {
        // These three lists start empty and are filled only by FileIdListResultTask.finish on a
        // code-0 result; on any other code or a JSONException nothing is appended, so all three
        // come back empty.
        val succeeded: ArrayList<Long> = ArrayList<Long>()
        val failed: ArrayList<CountedId> = ArrayList<CountedId>()
        val processed: ArrayList<Long> = ArrayList<Long>()
        val lists: Triple<ArrayList<Long>, ArrayList<CountedId>, ArrayList<Long>> =
            Triple<ArrayList<Long>, ArrayList<CountedId>, ArrayList<Long>>(succeeded, failed, processed)
        // HideApi receives secretToken, clientId and folderId from the first group of arguments
        // and null, fileIds and markHidden from the last three; the leading fileIds is also the
        // source the task matches the response against.
        val api: FileIdListResultTask =
            FileIdListResultTask(fileIds, lists, secretToken, clientId, folderId, markHidden, secretToken, clientId, folderId, null, fileIds, markHidden)
        api.run()
        // Read after run(), since the task appends to these lists during its finish step.
        return ApiResults.IdListsResult(
            api.response,
            lists.first,
            lists.second,
            lists.third
        )
    }

    fun shareFiles(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileList: List<FileData>
    ): ApiResults.EntryListResult {
        val api = CheckMoveRequest(secretToken, clientId, folderId, fileList)
        api.run()
        return ApiResults.EntryListResult(api.response, api.items)
    }

    /**
     * Runs DeleteRequest for fileList; deleteResult is a pair of file and folder lists, and a null
     * pair or a null half becomes an empty list, so deleteResult = (files, null) gives
     * ItemSplitResult(response, files, []).
     */
    fun getFileTree(secretToken: String?, clientId: Long, fileList: List<FileData>): TrashResults.ItemSplitResult {
        val api = DeleteRequest(secretToken, clientId, fileList)
        api.run()
        var fileDataList: List<FileData>? = null
        var folderDataList: List<FileWithCount>? = null
        if (api.deleteResult != null) {
            fileDataList = api.deleteResult.first
            folderDataList = api.deleteResult.second
        }
        if (fileDataList == null) {
            fileDataList = emptyList()
        }
        if (folderDataList == null) {
            folderDataList = emptyList()
        }
        // After the defaults both locals are non-null, so these casts only narrow the nullable
        // types.
        return TrashResults.ItemSplitResult(api.response, fileDataList as List<FileData>, folderDataList as List<FileWithCount>)
    }

    /**
     * Passes the caller's current token to GetSecretTokenApi and returns the secretToken and
     * expireTime fields the request holds after run().
     */
    fun getFileInfo(currentSecretToken: String?): ApiResults.NamedTimestampResult {
        val api: GetSecretTokenApi = GetSecretTokenApi(currentSecretToken)
        api.run()
        return ApiResults.NamedTimestampResult(
            api.response,
            api.secretToken,
            api.expireTime
        )
    }

    /**
     * Runs GetImagePropertyRequest for folderId and returns its imageProperty with the response.
     */
    fun getFolderInfo(secretToken: String?, clientId: Long, folderId: Long): TrashResults.ErrorResult {
        val api: GetImagePropertyRequest = GetImagePropertyRequest(secretToken, clientId, folderId)
        api.run()
        return TrashResults.ErrorResult(api.response, api.imageProperty)
    }

    /**
     * Takes no arguments; the hidden flag of CheckHiddenDiskApi is returned with the response.
     */
    fun fetchStatus(): ApiResults.FlaggedResult {
        val api: CheckHiddenDiskApi = CheckHiddenDiskApi()
        api.run()
        return ApiResults.FlaggedResult(
            api.response,
            api.hidden
        )
    }

    /**
     * Runs EnterHiddenDiskApi with password and returns the hiddenDisk, remainPasswordCount and
     * emailEnabled values it holds after run(), without checking them.
     */
    fun fetchPasswordStatus(password: String): ApiResults.IndexedItemResult {
        val api: EnterHiddenDiskApi = EnterHiddenDiskApi(password)
        api.run()
        return ApiResults.IndexedItemResult(
            api.response,
            api.hiddenDisk,
            api.remainPasswordCount,
            api.emailEnabled
        )
    }

    /**
     * Same CheckHideApi call as removeFilesById, but with the FileData list filled and the id list
     * null.
     */
    fun deleteFiles(secretToken: String?, clientId: Long, folderId: Long, files: List<FileData>): ApiResults.ToggleListResultAlt {
        val api: CheckHideApi = CheckHideApi(secretToken, clientId, folderId, files, null)
        api.run()
        return ApiResults.ToggleListResultAlt(api.response, api.hidable, api.warning, api.parsedEntries)
    }

    /**
     * Runs CreateHiddenDiskApi with password and returns its hiddenDisk.
     */
    fun verifyPassword(password: String): ApiResults.ItemResult {
        val api: CreateHiddenDiskApi = CreateHiddenDiskApi(password)
        api.run()
        return ApiResults.ItemResult(
            api.response,
            api.hiddenDisk
        )
    }

    /**
     * Runs CheckUnhideApi for fileList; its unhidable flag, warning and parsedEntries go into a
     * ToggleListResult, not the Alt type the CheckHideApi methods return.
     */
    fun checkFiles(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileList: List<FileData>
    ): ApiResults.ToggleListResult {
        val api: CheckUnhideApi = CheckUnhideApi(secretToken, clientId, folderId, fileList)
        api.run()
        return ApiResults.ToggleListResult(api.response, api.unhidable, api.warning, api.parsedEntries)
    }

    fun listFilesAndFolders(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        files: List<FileData>,
        markHidden: Boolean
    ): ApiResults.FileListsResultAlt {
        // Counterpart of removeFilesWithResults keyed by FileData instead of ids: files is passed
        // once as the list the task matches the response against and again as the HideApi FileData
        // slot, with the id slot null.
        val succeeded: ArrayList<FileData> = ArrayList<FileData>()
        val failed: ArrayList<FileWithCount> = ArrayList<FileWithCount>()
        val processed: ArrayList<FileData> = ArrayList<FileData>()
        val lists: Triple<ArrayList<FileData>, ArrayList<FileWithCount>, ArrayList<FileData>> =
            Triple<ArrayList<FileData>, ArrayList<FileWithCount>, ArrayList<FileData>>(
                succeeded,
                failed,
                processed
            )
        val api: FileListResultTask =
            FileListResultTask(files, lists, secretToken, clientId, folderId, markHidden, secretToken, clientId, folderId, files, null, markHidden)
        api.run()
        // lists.first and lists.third hold FileData and lists.second holds FileWithCount entries,
        // all appended by FileListResultTask.finish.
        return ApiResults.FileListsResultAlt(
            api.response,
            lists.first,
            lists.second,
            lists.third
        )
    }

    /**
     * Runs UnhideApi with markHilled as its last argument and returns unhiddenFiles, failures and
     * resultFiles as the request reports them.
     */
    fun classifyFiles(
        secretToken: String?,
        clientId: Long,
        folderId: Long,
        fileList: List<FileData>,
        markHilled: Boolean
    ): ApiResults.FileListsResult {
        val api: UnhideApi = UnhideApi(secretToken, clientId, folderId, fileList, markHilled)
        api.run()
        return ApiResults.FileListsResult(api.response, api.unhiddenFiles, api.failures, api.resultFiles)
    }

    /**
     * parentFolderId, folderName and numbering go straight to CreateFolderRequest; createdFolder
     * is returned as the request holds it.
     */
    fun createFolder(secretToken: String?, clientId: Long, parentFolderId: Long, folderName: String, numbering: Boolean): TrashResults.SingleFileFailure {
        val api: CreateFolderRequest =
            CreateFolderRequest(secretToken, clientId, parentFolderId, folderName, numbering)
        api.run()
        return TrashResults.SingleFileFailure(
            api.response,
            api.createdFolder
        )
    }

    /**
     * Runs GetFolderByIdRequest and returns its folder field.
     */
    fun getFileDetails(secretToken: String?, clientId: Long, folderId: Long): TrashResults.SingleFileSuccess {
        val api: GetFolderByIdRequest = GetFolderByIdRequest(secretToken, clientId, folderId)
        api.run()
        return TrashResults.SingleFileSuccess(
            api.response,
            api.folder
        )
    }

    /**
     * Runs CheckEncryptFileRequest for fileId; only the response is returned, with null in the
     * second slot of OperationResult.
     */
    fun getFolderList(secretToken: String?, clientId: Long, fileId: Long): app.api.request.OperationResult {
        val api = CheckEncryptFileRequest(
            secretToken,
            clientId,
            fileId
        )
        api.run()
        return app.api.request.OperationResult(api.response, null)
    }

    /**
     * Runs RenameApi on file with the new name and returns renamedFile from the request.
     */
    fun renameFileItem(secretToken: String?, clientId: Long, file: FileData, name: String): TrashResults.SingleFileResult {
        val api: RenameApi = RenameApi(secretToken, clientId, file, name)
        api.run()
        return TrashResults.SingleFileResult(
            api.response,
            api.renamedFile
        )
    }

    /**
     * EncryptFileRequest gets parentFolderId and password; only the response comes back.
     */
    fun encryptFile(
        secretToken: String?,
        clientId: Long,
        parentFolderId: Long,
        password: String
    ): OperationResult {
        val api = EncryptFileRequest(
            secretToken,
            clientId,
            parentFolderId,
            password
        )
        api.run()
        return OperationResult(api.response, null)
    }

    /**
     * Runs RequestUnlockEmailApi, which takes no arguments, and returns only its response.
     */
    fun fetchQuota(): OperationResult {
        val api: RequestUnlockEmailApi = RequestUnlockEmailApi()
        api.run()
        return OperationResult(api.response, null)
    }

    /**
     * Runs MoveApi with overwrite and applies the same null-to-empty defaults to moveResult that
     * getFileTree applies to deleteResult.
     */
    fun moveFiles(secretToken: String?, clientId: Long, fileList: List<FileData>, targetFolderId: Long, overwrite: Boolean): TrashResults.ItemSplitFailure {
        val api: MoveApi =
            MoveApi(secretToken, clientId, fileList, targetFolderId, overwrite)
        api.run()
        var fileDataList: List<FileData>? = null
        var folderDataList: List<FileWithCount>? = null
        if (api.moveResult != null) {
            fileDataList = api.moveResult.first
            folderDataList = api.moveResult.second
        }
        if (fileDataList == null) {
            fileDataList = emptyList()
        }
        if (folderDataList == null) {
            folderDataList = emptyList()
        }
        return TrashResults.ItemSplitFailure(
            api.response,
            fileDataList as List<FileData>,
            folderDataList as List<FileWithCount>
        )
    }

    /**
     * Runs GetListApi with pageLimit, offset, sort and order; a null files field becomes an empty
     * list, while reachedEnd and folderName are passed on without defaults.
     */
    fun sortFiles(secretToken: String?, clientId: Long, folderId: Long, pageLimit: Int, offset: Int, sort: SortField, order: SortOrder): TrashResults.NamedFlaggedItems {
        val api =
            GetListApi(secretToken, clientId, folderId, pageLimit, offset, sort, order)
        api.run()
        var fileDataArrayList: List<FileData> = emptyList()
        if (api.files != null) {
            fileDataArrayList = api.files
        }
        return TrashResults.NamedFlaggedItems(api.response, fileDataArrayList, api.reachedEnd, api.folderName)
    }

    /**
     * Runs CheckDecryptFileRequest for fileId and returns only the response.
     */
    fun getFolder(secretToken: String?, clientId: Long, fileId: Long): app.api.request.OperationResult {
        val api: CheckDecryptFileRequest = CheckDecryptFileRequest(secretToken, clientId, fileId)
        api.run()
        return app.api.request.OperationResult(api.response, null)
    }

    /**
     * DecryptFileRequest gets fileId and password; only the response is returned.
     */
    fun deleteFolder(secretToken: String?, clientId: Long, fileId: Long, password: String): app.api.request.OperationResult {
        val api: DecryptFileRequest =
            DecryptFileRequest(secretToken, clientId, fileId, password)
        api.run()
        return app.api.request.OperationResult(api.response, null)
    }

    /**
     * Runs DeleteHiddenDiskApi with just secretToken and clientId and returns only the response.
     */
    fun getRoot(secretToken: String?, clientId: Long): app.api.request.OperationResult {
        val api: DeleteHiddenDiskApi = DeleteHiddenDiskApi(secretToken, clientId)
        api.run()
        return app.api.request.OperationResult(api.response, null)
    }

    /**
     * CheckPasswordRequest takes folderName, which may be null, and password; only the response is
     * returned.
     */
    fun renameFile(secretToken: String?, clientId: Long, parentFolderId: Long, folderName: String?, password: String): OperationResult {
        val api: CheckPasswordRequest = CheckPasswordRequest(
            secretToken, clientId, parentFolderId,
            folderName, password
        )
        api.run()
        return OperationResult(api.response, null)
    }

    /**
     * GetStreamingUrlApi receives rangeStart and rangeEnd unchanged; the result carries its
     * resultCode and deliveryUrl next to the response.
     */
    fun moveFile(
        secretToken: String?,
        clientId: Long,
        parentFolderId: Long,
        folderName: String?,
        password: String?,
        rangeStart: Long,
        rangeEnd: Long
    ): TrashResults.MessageResult {
        val api: GetStreamingUrlApi =
            GetStreamingUrlApi(secretToken, clientId, parentFolderId, folderName, password, rangeStart, rangeEnd)
        api.run()
        return TrashResults.MessageResult(
            api.response, api.resultCode, api.deliveryUrl
        )
    }

    /**
     * Here password is a Long and goes to FolderCheckUploadRequest in the same position as in this
     * signature; the result copies six request fields: parentFolderId, fileName, uploadUri,
     * offset, fileSize and fileId.
     */
    fun copyFile(secretToken: String?, clientId: Long, parentFolderId: Long, folderName: String?, password: Long, markOrigin: Boolean): TrashResults.DetailedResult {
        val api = FolderCheckUploadRequest(
            secretToken, clientId,
            parentFolderId, folderName, password, markOrigin
        )
        api.run()
        return TrashResults.DetailedResult(
            api.response,
            api.parentFolderId,
            api.fileName,
            api.uploadUri,
            api.offset,
            api.fileSize,
            api.fileId
        )
    }

    /**
     * CopyRequest takes files before targetFolderId, the reverse of this method's parameter order;
     * copyResult gets the same null-to-empty defaults as deleteResult in getFileTree.
     */
    fun copyFiles(secretToken: String?, clientId: Long, targetFolderId: Long, files: List<FileData>, ignoreError: Boolean): TrashResults.ItemSplitPartial {
        val api = CopyRequest(
            secretToken, clientId, files,
            targetFolderId, ignoreError
        )
        api.run()
        var fileDataList: List<FileData>? = null
        var folderDataList: List<FileWithCount>? = null
        if (api.copyResult != null) {
            fileDataList = api.copyResult.first
            folderDataList = api.copyResult.second
        }
        if (fileDataList == null) {
            fileDataList = emptyList()
        }
        if (folderDataList == null) {
            folderDataList = emptyList()
        }
        return TrashResults.ItemSplitPartial(api.response, fileDataList as List<FileData>, folderDataList as List<FileWithCount>)
    }

    /**
     * SecuredDiskUploadRequest takes clientId before uploadUri, unlike this signature, plus
     * overwrite, totalLength, startOffset, endOffset, modifiedDate and the optional
     * progressListener; the result returns the server parent folder id, file name, file id, offset
     * and server time.
     */
    fun uploadFile(
        secretToken: String?,
        uploadUri: String,
        clientId: Long,
        fileId: Long,
        fileName: String,
        filePath: String,
        overwrite: Boolean,
        totalLength: Long,
        startOffset: Long,
        endOffset: Long,
        modifiedDate: Long,
        progressListener: ProgressListener?
    ): TrashResults.NamedTimedResult {
        val api: SecuredDiskUploadRequest = SecuredDiskUploadRequest(
            secretToken, clientId,
            uploadUri, fileId, fileName,
            filePath, overwrite, totalLength, startOffset, endOffset, modifiedDate, progressListener
        )
        api.run()
        return TrashResults.NamedTimedResult(
            api.response, api.serverParentFolderId, api.serverFileName, api.serverFileId, api.offset, api.serverTime
        )
    }

    /**
     * The request type is SecuredDownloadRequest imported as SecuredDiskRequest; in its argument
     * order localFilePath comes before totalLength and origFilePath after endOffset, and only the
     * response is returned.
     */
    fun uploadLocalFile(secretToken: String?, clientId: Long, uploadUri: String?, fileId: Long,
                                 totalLength: Long, localFilePath: String, origFilePath: String?,
                                 startOffset: Long, endOffset: Long, progressListener: ProgressListener?): OperationResult {
        val api = SecuredDiskRequest(
            secretToken, clientId, uploadUri, fileId,
            localFilePath, totalLength, startOffset,
            endOffset, origFilePath, progressListener
        )
        api.run()
        return OperationResult(api.response, null)
    }

    /**
     * Runs ExtractFileRequest for fileId with renameOnConflict, a Long here, and returns only the
     * response.
     */
    fun getShareInfo(secretToken: String?, clientId: Long, fileId: Long, renameOnConflict: Long): OperationResult {
        val api = ExtractFileRequest(secretToken, clientId, fileId, renameOnConflict)
        api.run()
        return OperationResult(api.response, null)
    }
}
