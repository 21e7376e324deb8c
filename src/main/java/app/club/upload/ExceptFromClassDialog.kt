package app.club.upload

import api.gallery.FileRepository
import app.base.activity.BaseActivity
import app.cloud.dao.MediaDao
import app.ui.dialog.CloudDialog.DialogBuilder as CloudDialogBuilder
import app.ui.dialog.CloudDialog
import app.util3.ProgressCallback
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.MediaData

class ExceptFromClassDialog : SafeCallback() {
    /**
     * Bundles one exclude flow. listener hears the search result, or the cancel.
     */
    class ExceptRequest(
        mediaDao: MediaDao,
        activity: BaseActivity,
        galleryApi: FileRepository,
        className: String,
        classDisplayName: String,
        mediaList: ArrayList<MediaData>,
        listener: ExceptListener
    ) {
        val activity: BaseActivity
        val galleryApi: FileRepository
        val className: String
        val mediaList: ArrayList<MediaData>
        val listener: ExceptListener
        val classDisplayName: String

        init {
            this.activity = activity
            this.galleryApi = galleryApi
            this.className = className
            this.classDisplayName = classDisplayName
            this.mediaList = mediaList
            this.listener = listener
        }
    }

    companion object ExceptFromClassDialogs {
        /**
         * 제한 미디어 선별 다이얼로그 표시.
         *
         * @param request 요청 DTO
         */
        fun show(request: ExceptRequest) {
            // The dialog and the later search task are added to the same task group of this
            // activity.
            val group: TaskRegistry.TaskGroup = TaskRegistry.getOrCreateGroup(request.activity)
            val builder: CloudDialogBuilder = CloudDialogBuilder(request.activity)
            builder.setBodyMode(100)
            // The format string receives the selected media count first, then the class display
            // name.
            builder.setTitleText(
                String.format(
                    request.activity.getString(R.string.except_from_class_format_and),
                    request.mediaList.size,
                    request.classDisplayName
                )
            )
            val confirmBuilder: CloudDialogBuilder = builder.setMessage(
                request.activity.getString(R.string.except_from_class_desc)
            )
            // Buttons have no listeners. The choice arrives only through dismissListener, as a
            // progress value.
            confirmBuilder.setPositiveButtonRes(R.string.common_yes, null)
            confirmBuilder.setNegativeButton(
                R.string.common_no,
                null
            )
            confirmBuilder.dismissListener = ExceptConfirmCallback(request)
            val confirmDialog: CloudDialog = confirmBuilder.build()
            group.addTask(confirmDialog)
            confirmDialog.showDialog()
        }

        /**
         * 확인(true) 또는 취소(false) 선택시 진입.
         *
         * @param request   요청 DTO
         * @param yesOrNo `true`인 경우 확인, `false`인 경우 취소
         */
        fun onConfirmed(request: ExceptRequest, yesOrNo: Boolean) {
            // Cancel hides the listener's view and starts no search.
            if (!yesOrNo) {
                request.listener.onCancelled()
                return
            }

            // The task is registered in the activity's group before it starts running in parallel.
            val task: LoadClassMediaTask = LoadClassMediaTask(request)
            TaskRegistry.getOrCreateGroup(request.activity).addTask(task)
            task.executeParallel(null)
        }

        /**
         * 클래스 제한 미디어 정보 확인 다이얼로그를 위한 콜백.
         */
        class ExceptConfirmCallback(request: ExceptRequest) : ProgressCallback {
            val request: ExceptRequest

            init {
                this.request = request
            }

            /**
             * Only progress 1 confirms; every other value is handled as a cancel.
             */
            override fun onProgress(progress: Int) {
                ExceptFromClassDialogs.onConfirmed(this.request, progress == 1)
            }
        }
    }

    interface ExceptListener {
        /** The media asked about and, of them, those in the class (null when the search failed). */
        fun onFinished(requestedItems: List<MediaData>, items: List<MediaData>?)

        /** The user declined the dialog; no search runs. */
        fun onCancelled() {
        }
    }
}
