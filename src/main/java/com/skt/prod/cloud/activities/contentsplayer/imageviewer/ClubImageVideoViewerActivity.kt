/*
 * Extends the shared image/video viewer with club behaviour: showing the uploader's profile
 * picture, copying another member's shared content into one of my folders, and removing my own
 * share from the club. Copying runs in two steps: JoinClubTask checks my membership in the
 * background and opens the folder picker with request code 1061 while the media waits in
 * pendingMediaData; onActivityResult picks it up, checks membership again and sends the copy
 * request. Profile pictures come from the shared bitmap cache when a valid entry exists, otherwise
 * from a BitmapLoadTask on a dedicated thread, which reads profileView and profileSize back from
 * this activity. launch is the entry point and passes the caller's club user id, which unsharing
 * compares with the media's owner.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.animation.BitmapData
import app.club.api.ClubService
import app.club.api.ClubServiceImpl
import app.image.loader.cache.ImageCacheManager
import app.imageviewer.BitmapLoadTask
import app.imageviewer.ListType
import app.imageviewer.ClubMediaInfoAction as UnshareClubMediaAction
import app.media.cursor.source.MediaFileCache
import app.media.tile.OptionType
import app.net.task.ApiResult
import app.pager.RotatedImageDrawable
import app.toast.CloudToast
import app.api.request.OperationResult
import app.util.CloudUtils
import app.util.MediaTransferUtil
import app.util.ResultTask
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.ClubMediaData
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import e.a.a.b.a.support.ExecutableTask
import app.util2.CharSequenceUtil
import app.common.CollectionUtil
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import org.jetbrains.anko.doAsync
import java.util.concurrent.Executors

/**
 * 클럽 미디어 뷰어 액티비티
 */
class ClubImageVideoViewerActivity : ImageVideoViewerActivity() {
    /**
     * Assigned in initViews; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userProfileView: ImageView
    /** 클럽 참여자 정보를 로드하기 위해 필요한 썸네일 크기 */
    private var requiredProfileSize: Int = 0
    /** 내가 클럽에 참여한 경우의 클럽유저 ID */
    private var myOwnClubUserId: Long = 0L

    /** 하나의 썸네일을 로드하기위한 태스크 */
    private var profileLoadTask: ExecutableTask<Void?, Void?, Any?>? = null

    /** 공유 폴더 선택 결과를 통해 공유하려는 미디어데이터 */
    private var pendingMediaData: MediaData? = null

    /**
     * After the base menu update, club media also refresh the uploader picture: an empty thumbnail
     * path clears the view, a valid cached bitmap is shown at once, and anything else starts a
     * background load.
     */
    override fun updateMenu(data: MediaData?) {
        super.updateMenu(data)
        if (data is ClubMediaData) {
            val userData = data.clubUserThumbnail
            if (CharSequenceUtil.isEmpty(userData.getThumbnailPath())) {
                userProfileView.setImageBitmap(null)
            } else {
                // The lookup key is the thumbnail's cache key plus "_c", and the same string is
                // handed to BitmapLoadTask; the !! throws if no cache key can be built for the
                // thumbnail.
                var thumbnailKey = ImageCacheManager.getCacheKey(userData)!! + "_c"
                val rotatedImageDrawableCache = ImageCacheManager.instance.bitmapCache
                val cachedDrawable = rotatedImageDrawableCache.get(thumbnailKey)
                if (cachedDrawable != null && cachedDrawable.isValid()) {
                    // A load still running for an earlier item is cancelled before the cached
                    // picture is set.
                    profileLoadTask?.cancel(true)
                    val resources = CloudApplication.getInstance().resources
                    userProfileView.setImageDrawable(
                        RotatedImageDrawable(
                            resources,
                            cachedDrawable
                        )
                    )
                } else {
                    // Loads queue on the single-thread CLUB_USER_EXECUTOR and run one after
                    // another; only the latest task is kept for cancelling.
                    profileLoadTask = BitmapLoadTask(this, thumbnailKey, userData)
                    profileLoadTask?.executeOnExecutor(CLUB_USER_EXECUTOR)
                }
            }
        }
    }

    /**
     * Second half of the copy flow: only the folder picker's result with RESULT_OK and a selected
     * folder continues.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1061: 폴더 선택 화면의 요청 코드
        if (requestCode == 1061 && resultCode == Activity.RESULT_OK) {
            val folderData = data?.getParcelableExtra<FileData>("extra_selected_folder_key")
            if (folderData != null) {
                // pendingMediaData is consumed here, so a second result without a new JoinClubTask
                // run finds null and does nothing.
                val passMedia = pendingMediaData
                pendingMediaData = null
                if (passMedia is ClubMediaData) {
                    // Re-checks membership the way JoinClubTask does: a joined club continues with
                    // shareToClub using my clubUserId, no membership finishes the viewer, and API
                    // errors become toasts through onStatus.
                    val joinTask = object : ResultTask<OperationResult>() {
                        override fun onStatus(result: ApiResult) {
                            CloudToast.showErrorCode(result.code, result.message)
                        }

                        override fun onSuccess(result: OperationResult) {
                            val joinResult = result as ClubService.JoinedClubResult
                            val me = joinResult.joinedClub
                            if (me != null) {
                                // 내가 클럽에 가입이 되어 있다면 공유 처리를 진행한다.
                                shareToClub(passMedia, folderData.folderId, me.clubUserId)
                            } else {
                                // 내가 클럽에 가입이 되어있지 않다면 닫는다.
                                finish()
                            }
                        }

                        override fun doInBackground(vararg params: Void?): OperationResult? {
                            return (clubApi as ClubServiceImpl).getJoinedClub()
                        }

                        override fun onPreExecute() {
                            super.onPreExecute()
                            // The blocking dialog can be cancelled, which cancels this task; the
                            // task is passed so onPostExecute can dismiss the dialog opened for
                            // it.
                            this@ClubImageVideoViewerActivity.showBlockingDialogInternal(
                                true, true,
                                DialogInterface.OnCancelListener {
                                    cancel(true)
                                }, this
                            )
                        }

                        override fun onPostExecute(result: OperationResult) {
                            val joinResult = result as ClubService.JoinedClubResult
                            // The dialog is dismissed before the base class handles the result.
                            this@ClubImageVideoViewerActivity.dismissBlocking(this)
                            super.onPostExecute(joinResult)
                        }
                    }
                    TaskRegistry.getOrCreateGroup(this).addTask(joinTask)
                    joinTask.executeParallel(null)
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Binds the profile button after the base views exist and makes it visible, since
        // updateMenu writes the uploader picture into it.
        userProfileView = findViewById(R.id.btn_user_profile)
        userProfileView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pixel size read from resources and handed to BitmapLoadTask through profileSize.
        requiredProfileSize = resources.getDimensionPixelSize(R.dimen.image_video_viewer_required_club_user_profile_image_size)
        // Stays 0 when the caller passed no id; unsharing needs a value above 0, so without it
        // every unshare attempt is refused.
        myOwnClubUserId = intent.getLongExtra("extra_my_own_club_user_id", 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the most recent profile load so it does not keep running after the activity is
        // destroyed.
        profileLoadTask?.cancel(true)
    }

    /**
     * The base activity handles the menu first; only ids it leaves reach the club cases, unknown
     * ids return false, and every club id returns true even when nothing is done.
     */
    override fun onMenuItemClicked(menuId: Int): Boolean {
        if (super.onMenuItemClicked(menuId)) {
            return true
        } else if (menuId == 28) {
            // 콘텐츠 가져오기
            (CloudApplication.getInstance().getComponent().networkService as StatManager).sendEvent(getScreenName(), "category.receive", "tap")
            // Without storage permission, checkStoragePermission is given startJoinFlow as its
            // callback and the click is consumed; with permission the flow starts right away.
            if (!checkStoragePermission(true, { startJoinFlow() })) {
                return true
            }
            startJoinFlow()
            return true
        } else if (menuId == 29) {
            // 클럽 공유 해제
            (CloudApplication.getInstance().getComponent().networkService as StatManager).sendEvent(getScreenName(), "category.unshare.club", "tap")
            // 클럽 참여 이후에만 진행하도록 함
            val data = getCurrentMediaData()
            if (data != null && data is ClubMediaData) {
                // Only my own share can be removed: myOwnClubUserId must be above 0 and equal the
                // media's clubUserId. Example: with id 7 and media uploaded by user 9, the failure
                // toast appears instead.
                if (myOwnClubUserId > 0 && myOwnClubUserId == data.clubUserId) {
                    val viewModel = presenter
                    // Progress is shown only if the presenter's view is still referenced; the
                    // unshare action then runs asynchronously through Anko doAsync.
                    viewModel.viewRef.get()?.showProgress()
                    viewModel.doAsync<Any>(task = UnshareClubMediaAction(viewModel, data))
                    return true
                }
                CloudToast.showResource(R.string.share_file_fail_already_desc, Toast.LENGTH_SHORT)
            }
            return true
        } else if (menuId == 36) {
            // Id 36 only switches the menu layout to OptionType.CANCEL_SHARE.
            changeMenuType(OptionType.CANCEL_SHARE)
            return true
        }

        return false
    }

    /**
     * 다른 사람의 클럽 공유파일을 조회하는 경우의 콘텐츠 가져오는 버튼을 눌렀을때 호출되는 함수
     */
    private fun startJoinFlow() {
        // Nothing starts when no media is current; otherwise JoinClubTask checks membership and,
        // for a member, opens the folder picker.
        markChanged()
        val data = this.getCurrentMediaData()
        if (data != null) {
            val joinTask = JoinClubTask(data, this)
            TaskRegistry.getOrCreateGroup(this).addTask(joinTask)
            joinTask.executeParallel(null)
        }
    }

    /**
     * 클럽 콘텐츠를 선택된 폴더로 공유하는 함수
     */
    private fun shareToClub(data: ClubMediaData?, folderId: Long, shareClubUserId: Long) {
        if (data == null) {
            return
        }
        // Copying my own upload into my folder is refused: shareClubUserId is my membership id,
        // data.clubUserId the uploader's.
        if (data.clubUserId == shareClubUserId) {
            CloudToast.showResource(R.string.club_fail_share_my_file_desc, Toast.LENGTH_SHORT)
        } else {
            var listType: ListType? = ListType.CLUB_CONTENT
            if (listType == listType) {
                // The request names the club, a single content id and the target folder; a success
                // result is cast and passed to CollectionUtil.ignore, and errors become toasts.
                val shareTask = object : ResultTask<OperationResult>() {
                    override fun onStatus(result: ApiResult) {
                        CloudToast.showErrorCode(result.code, result.message)
                    }

                    override fun onSuccess(result: OperationResult) {
                        val copyFileResult =
                            result as ClubService.ContentPairsFullResult
                        CollectionUtil.ignore(copyFileResult)
                    }

                    override fun doInBackground(vararg params: Void?): OperationResult? {
                        return (clubApi as ClubServiceImpl).getClubContentList(
                            data.clubId,
                            CloudUtils.toSingletonList(data.clubContentId),
                            folderId
                        )
                    }
                }

                TaskRegistry.getOrCreateGroup(this).addTask(shareTask)
                shareTask.executeParallel(null)
            }
        }
    }

    /** For BitmapLoadTask: the profile view and the side its bitmap is decoded for. */
    internal val profileView: ImageView get() = userProfileView
    internal val profileSize: Int get() = requiredProfileSize

    /**
     * One executor shared by all instances: a single non-daemon thread named clubUserLoader-N, so
     * profile loads from every club viewer run strictly one at a time.
     */
    companion object {
        /** 클럽 참여자 프로필을 다운로드하기 위해 별도의 단일 스레드를 사용하도록 함 */
        private val CLUB_USER_EXECUTOR =
            Executors.newSingleThreadExecutor(
                BasicThreadFactory.Builder()
                    .namingPattern("clubUserLoader-%d")
                    .daemon(false)
                    .priority(Thread.NORM_PRIORITY)
                    .build()
            )

        /**
         * The cursor is not put in the intent; MediaTransferUtil holds it temporarily with timeout
         * value 2500 and only the returned key travels as an extra.
         */
        fun launch(
            context: Context,
            mediaCursor: MediaFileCache,
            initData: MediaData,
            initIndex: Int,
            myOwnClubUserId: Long
        ) {
            val intent = Intent(context, ClubImageVideoViewerActivity::class.java)
            // SINGLE_TOP reuses an instance already on top of the task instead of stacking another
            // one.
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            val keyStr = MediaTransferUtil.putTemporaryWithTimeout(
                mediaCursor,
                2500L
            )
            intent.putExtra("extra_media_transfer_key", keyStr)
            intent.putExtra("media_menu_type", OptionType.CLUB)
            intent.putExtra("init_data_index", initIndex)
            intent.putExtra(
                "extra_page_code",
                "viewer.photo.main"
            )
            // Read back in onCreate; when it is missing, the default 0 disables unsharing.
            intent.putExtra("extra_my_own_club_user_id", myOwnClubUserId)
            context.startActivity(intent)
        }
    }

    /**
     * First half of the copy flow: fetches my club membership in the background behind a
     * cancelable blocking dialog. Not a member finishes the viewer; a member who uploaded this
     * media gets a toast; otherwise the media is kept in pendingMediaData and the folder picker
     * opens with code 1061 for onActivityResult.
     */
    private class JoinClubTask(data: MediaData, activity: ClubImageVideoViewerActivity) :
        ResultTask<OperationResult>() {
        private val data: MediaData = data
        private val activity: ClubImageVideoViewerActivity = activity
        override fun onStatus(result: ApiResult) {
            CloudToast.showErrorCode(result.code, result.message)
        }

        override fun onSuccess(result: OperationResult) {
            val joinResult =
                result as ClubService.JoinedClubResult
            val me = joinResult.joinedClub
            if (me != null) {
                // 내가 클럽에 가입한 상태에서 공유된 미디어를 스스로 가지고 오는 경우 진행하지 않도록 한다.
                if (data.toFileData().clubUserId == me.clubUserId) {
                    CloudToast.showResource(R.string.club_fail_share_my_file_desc, Toast.LENGTH_SHORT)
                } else {
                    // 이동할 폴더 선택 화면으로 이동하여 선택된 폴더로 공유를 진행한다.
                    activity.pendingMediaData = data
                    FilePickerActivity.startPickerForResult(
                        activity,
                        null,
                        null,
                        false,
                        1061
                    )
                }
            } else {
                // 클럽에 가입되어 있지 않은 경우
                activity.finish()
            }
        }

        override fun doInBackground(vararg params: Void?): OperationResult? {
            return (activity.clubApi as ClubServiceImpl).getJoinedClub()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            activity.showBlockingDialogInternal(
                true, true,
                DialogInterface.OnCancelListener {
                    cancel(true)
                }, this
            )
        }

        override fun onPostExecute(result: OperationResult) {
            val joinResult =
                result as ClubService.JoinedClubResult
            activity.dismissBlocking(this)
            super.onPostExecute(joinResult)
        }
    }
}
