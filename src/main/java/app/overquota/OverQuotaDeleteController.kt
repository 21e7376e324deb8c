/*
 * Runs a download-then-delete of selected files from a toolbar activity through
 * DownloadAndDeleteService and reports the outcome. checkAndDelete screens the list and obtains
 * storage permission, then confirmAndDelete may ask for confirmation on cellular before showing a
 * progress dialog and starting and binding the service. DeleteServiceConnection attaches the
 * dialog to the service's progress and registers this controller as its listener and callback. The
 * service then reports through onDownloadFinished or onDeleteFailed, which dismiss the dialog,
 * unbind, and show a summary popup or a retry dialog. The companion object gates other actions on
 * quota flags held in stored settings.
 */
package app.overquota

import app.di.activities.AppComponent
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.Toast
import app.base.activity.BaseActivity
import app.base.activity.ToolbarBaseActivity
import app.network.NetworkStatusManager
import app.network.api.ApiError
import app.permission2.PermissionManager
import app.ui.dialog.CloudDialog
import app.ui.dialog.ProgressDialog
import app.toast.CloudToast
import app.util.Utilities
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.overquota.service.DownloadAndDeleteService

open class OverQuotaDeleteController(val baseAppCompatActivity: ToolbarBaseActivity) : DownloadAndDeleteService.ResultListener {

    /**
     * One connection instance is used for every bind and unbind, so unbindService always receives
     * the same object that was bound.
     */
    private val serviceConnection = DeleteServiceConnection()

    /**
     * Replaced each time a transfer UI is shown and dismissed on finish, failure or disconnect.
     * ProgressCancelListener also reads it, which is why it is public.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Set only while bound to a service that is still transferring. The cancel handlers call
     * cancelTransfer through it, and the finish handlers use it to decide whether to unbind.
     */
    var downloadService: DownloadAndDeleteService? = null

    /**
     * The action dismisses any existing progress dialog before creating a new one, so repeated
     * requests do not stack dialogs. On cellular the action runs only from the confirm button, and
     * cancel does nothing. Otherwise it runs at once.
     */
    private fun confirmAndDelete(files: ArrayList<FileData>) {
        val action: () -> Unit = {
            Utilities.dismissQuietly(progressDialog)
            progressDialog = ProgressDialog.createAndShow(baseAppCompatActivity,
                    baseAppCompatActivity.getString(R.string.overquota_delete_with_download_progress),
                    ProgressCancelListener(this))
            DownloadAndDeleteService.startAndBind(baseAppCompatActivity, files, serviceConnection)
        }
        if (NetworkStatusManager.getInstance().isOnCellular) {
            CloudDialog.buildTwoChoiceDialog(baseAppCompatActivity,
                    "",
                    baseAppCompatActivity.getString(R.string.transfer_download_warning_cellular_desc),
                    baseAppCompatActivity.getString(R.string.common_confirm),
                    baseAppCompatActivity.getString(R.string.common_cancel),
                    ActionClickListener(action), null, null).apply {
                TaskRegistry.getOrCreateGroup(baseAppCompatActivity).addTask(this)
                showDialog()
            }
        } else {
            action()
        }
    }

    /**
     * The checks run in order. An empty list returns silently. A single encrypted file aborts the
     * whole batch with a toast. Missing storage permission defers the work to the permission
     * callback. The retry dialog in onDeleteFailed re-enters here, so retries pass the same
     * checks.
     */
    fun checkAndDelete(files: ArrayList<FileData>) {
        //check preconditions
        if (files.isEmpty()) {
            return
        }
        if (files.any { it.encryptedYn }) {
            CloudToast.showResource(R.string.file_execute_fail_encrypted_desc, Toast.LENGTH_SHORT)
            return
        }
        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            baseAppCompatActivity.requestAppPermissions(PermissionManager.storagePermissions,
                    object : BaseActivity.PermissionCallback {
                        override fun onGranted() {
                            confirmAndDelete(files)
                        }

                        override fun onDenied() {
                            CloudToast.showResource(
                                    R.string.toast_message_when_user_decline_to_grant_m_strage_permission,
                                    Toast.LENGTH_SHORT)
                        }
                    })
            return
        }

        confirmAndDelete(files)
    }

    /**
     * Called back by Android once binding completes, after either startAndBind or bindService.
     */
    inner class DeleteServiceConnection : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            (binder as DownloadAndDeleteService.LocalBinder).service.let { service ->
                //attach to UI
                progressDialog?.let { dialog ->
                    dialog.bindProgress(service.progress, baseAppCompatActivity)
                }
                service.listener = this@OverQuotaDeleteController
                service.callback = { downloadCompletedList ->
                    this@OverQuotaDeleteController.onDownloadCompleted(
                            downloadCompletedList)
                }
                downloadService = service
                // If the service has already stopped transferring by the time the bind completes,
                // it unbinds at once and clears the reference. A finished service is then not
                // held, and the finish handlers will not unbind it a second time.
                if (downloadService?.isTransferring == false) {
                    baseAppCompatActivity.unbindService(serviceConnection)
                    downloadService = null
                }
            }
        }

        /**
         * Android calls this only when the connection is lost unexpectedly, not after
         * unbindService. Clearing the reference makes later cancel clicks do nothing.
         */
        override fun onServiceDisconnected(componentName: ComponentName?) {
            downloadService = null
            Utilities.dismissQuietly(progressDialog)
        }
    }

    /**
     * Shows the progress UI and attaches to the service with bindService rather than startAndBind,
     * passing no file list. Progress and results then arrive through DeleteServiceConnection as
     * usual.
     */
    fun showProgressDialog() {
        progressDialog = ProgressDialog.createAndShow(baseAppCompatActivity,
                baseAppCompatActivity.getString(R.string.overquota_delete_with_download_progress),
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Same rule as ProgressCancelListener: the dialog closes only when the
                        // service reports that the cancel took effect.
                        if (downloadService?.cancelTransfer() == true) {
                            Utilities.dismissQuietly(progressDialog)
                        }
                    }
                })
        DownloadAndDeleteService.bindService(baseAppCompatActivity, serviceConnection)
    }

    // No-op by default; subclasses may react to finished downloads.
    open fun onDownloadCompleted(downloadCompletedList: List<FileData>) {
    }


    //service listener
    override fun onDownloadFinished(success: Boolean, downloadAndDeleteSuccessList: List<FileData>) {
        // Returns early when the activity is going away, so no dialog or popup is shown on a dead
        // window.
        if (baseAppCompatActivity.isFinishingOrDestroyed) {
            return
        }
        Utilities.dismissQuietly(progressDialog)
        // Unbinding a connection that is not registered makes Android throw
        // IllegalArgumentException, so the held reference gates the call.
        if (null != downloadService) {
            baseAppCompatActivity.unbindService(serviceConnection)
        }
        // A success with nothing processed is reported as a cancellation toast. Every other case
        // shows the summary popup, including a failure that still processed some files.
        if (success && downloadAndDeleteSuccessList.isEmpty()) {
            CloudToast.showResource(R.string.overquota_delete_with_download_cancel_desc, Toast.LENGTH_SHORT)
        } else {
            // Total size of the processed files. For example, files of 1,000 and 2,500 bytes give
            // count 2 and size 3,500, which is then passed through formatFileSize.
            var size = 0L
            for (file in downloadAndDeleteSuccessList) {
                size += file.fileSize
            }
            val count = downloadAndDeleteSuccessList.count()
            baseAppCompatActivity.showPopup(baseAppCompatActivity.getString(R.string.overquota_complete_remove_files_format_desc_and,
                                                    count,
                                                    Utilities.formatFileSize(size)),
                                baseAppCompatActivity.getString(R.string.common_open_transfer_list),
                                TransferOpenListener(this))
        }
    }

    /**
     * Called with the service's error code, the files that failed, and those that were processed
     * before the failure.
     */
    override fun onDeleteFailed(code: Int, failedList: List<FileData>, downloadAndDeleteSuccessList: List<FileData>) {
        if (baseAppCompatActivity.isFinishingOrDestroyed) {
            return
        }
        Utilities.dismissQuietly(progressDialog)
        if (null != downloadService) {
            baseAppCompatActivity.unbindService(serviceConnection)
        }
        // Count and total size of the failed files. Only the network and storage messages embed
        // it.
        val postfixString = baseAppCompatActivity.getString(
            R.string.overquota_delete_with_download_fail_desc_format_and,
            failedList.size, Utilities.formatFileSize(FileData.totalFileSize(failedList))
        )
        // 99: network failure, 101010: storage failure
        val message = when (code) {
            99 -> baseAppCompatActivity.getString(
                        R.string.overquota_delete_with_download_fail_reason_network_format_and,
                        postfixString)
            101010 -> baseAppCompatActivity.getString(R.string.overquota_delete_with_download_fail_reason_storage_format_and,
                    postfixString)
            else -> ApiError.getCommonMsg(code,
                    null,
                    R.string.overquota_delete_with_download_fail_reason_unknown_and)
        }
        // Retry sends only the failed files back through checkAndDelete, so the encryption,
        // permission and cellular checks run again. Close just dismisses the dialog.
        CloudDialog.buildTwoChoiceDialog(
                baseAppCompatActivity,
                "",
                message,
                baseAppCompatActivity.getString(R.string.common_retry),
                baseAppCompatActivity.getString(R.string.common_close),
                object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.dismiss()
                        // Copied into an ArrayList because checkAndDelete takes an ArrayList and
                        // failedList is a read-only List.
                        checkAndDelete(ArrayList<FileData>(failedList))
                    }
                },
                DismissClickListener, null).show()
    }

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    private object DismissClickListener: DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /**
     * Each gate reads settings from the application preferences. It runs the action when settings
     * are absent or the matching prevent flag is false. Otherwise it opens
     * OverQuotaNoticeActivity, and does nothing at all if activity is null.
     */
    companion object OverQuotaChecker {

        /**
         * Gated by isPreventCreateStory.
         */
        fun runIfDataQuotaExceeded(activity: Activity?, action: () -> Unit) {
            with(CloudApplication.getInstance().getPreferences() as AppComponent) {
                with(settings.value) {
                    if ((this == null || !this.isPreventCreateStory)) {
                        action.invoke()
                    } else {
                        activity?.let {
                            OverQuotaNoticeActivity.start(it)
                        }
                    }
                }
            }
        }
        /**
         * Gated by isPreventDetailView.
         */
        fun runIfUserOverDisk(activity: Activity?, action: () -> Unit) {
            with(CloudApplication.getInstance().getPreferences() as AppComponent) {
                with(settings.value) {
                    if ((this == null || !this.isPreventDetailView)) {
                        action.invoke()
                    } else {
                        activity?.let {
                            OverQuotaNoticeActivity.start(it)
                        }
                    }
                }
            }
        }

        /**
         * Gated by isPreventUploadFile. Of the three gates, only this one is exposed to Java as a
         * static method.
         */
        @JvmStatic
        fun runIfMonthlyQuotaExceeded(activity: Activity?, action: () -> Unit) {
            with(CloudApplication.getInstance().getPreferences() as AppComponent) {
                with(settings.value) {
                    if ((this == null || !this.isPreventUploadFile)) {
                        action.invoke()
                    } else {
                        activity?.let {
                            OverQuotaNoticeActivity.start(it)
                        }
                    }
                }
            }
        }
    }

}
