/*
 * Shows a full-screen pager over a media cursor, with a thumbnail strip, top and bottom menu bars
 * and a detail panel, and turns menu taps into presenter calls, helper calls and other activities.
 * The static start method stores the cursor and an optional preview bitmap in MemoryCache and puts
 * only their keys, the start index and a menu type in the intent. onCreate reads these back and
 * then either loads the cursor through the presenter or restores presenter state saved in a
 * retained fragment. A page selection goes into presenter.retainData.currentMediaData and then
 * onMediaSelected, which moves the strip and calls updateMenu to set every top control from the
 * current menu view's visibility rules. Edits, hides and moves started here come back through
 * onActivityResult, which branches on request code, and the media change receiver is registered in
 * onCreate and unregistered on back and in onDestroy.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.skt.prod.cloud.R
import app.base.activity.BaseActivity
import com.skt.prod.cloud.activities.base.SnackbarHost
import app.notification.TransferNotificationReceiver as TransferEventListener
import app.media.tile.OptionView.Visibility
import app.media.tile.OptionMenu as MenuControl
import app.media.tile.OptionType as MenuType
import app.imageviewer.ListType as DataSourceType
import app.media.cursor.MediaCursor
import app.media.gallery.ImageInfoLoadTask as DetailInfoLoadTask
import app.media.gallery.ImageInfoView as DetailInfoView
import app.media.gallery.MediaDataImageView as ImageViewerPageView
import app.media.gallery.MediaStripView as ThumbnailListHeaderView
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.SingleVideoViewerActivity
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.VideoEditActivity
import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.activities.main.HomeGMActivity
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import app.pager.ZoomImageView as ZoomableView
import app.ui.dialog.CloudDialog as ConfirmDialog
import ui.snackbar.SnackBar as SnackbarView
import com.skt.prod.cloud.activities.widget.toast.ToastUtil
import app.startup.BaseCloudApplication as CloudBaseApplication
import com.skt.prod.cloud.application.CloudApplication
import e.a.a.a.config.AppConfig
import app.cloud.dao.MediaDao as MediaDAO
import app.di.activities.AppComponentImpl
import app.sharefolder.ShareFolder as StorageManager
import app.story.download.FileDownloader
import app.cloud.folder.inject.CloudFolderManager as FolderManager
import image.listener.ImageListener as HiddenFolderManager
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import com.skt.prod.cloud.manager.notice.snackbar.PendingSnackbarManager
import app.permission2.PermissionManager
import app.sharefolder.ShareFolderManager
import app.cloud.story.CloudStoryManager
import app.ui.popup.PopupType as TransferType
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import app.content.model.MediaCategory as MediaType
import app.club.api.ClubService as ClubApi
import app.files.results.FileApiImpl as SecretApi
import com.skt.prod.cloud.receiver.MediaChangeReceiver
import com.skt.prod.cloud.util.AndroidUtil
import com.skt.prod.cloud.util.MediaUtil
import com.skt.prod.cloud.util.MemoryCache
import com.skt.prod.cloud.util.animation.Animations
import com.skt.prod.cloud.util.animation.ValueAnimation
import com.skt.prod.cloud.util.animation.ViewAnimator
import e.a.a.a.c.j0.easing.Easing
import com.skt.prod.cloud.util.animation.value.AnimValue
import e.a.a.a.c.bitmap.BitmapUtils as BitmapUtil
import app.base.AppContext as BaseApplication
import e.a.a.b.a.support.BroadcastManager as LocalBroadcaster
import app.util2.Logger
import com.cysanix.clink.libraries.utils.StringUtil
import com.skt.prod.lib.stat.StatManager
import app.util3.TaskRegistry as DialogLifecycleManager
import app.util3.CancelableTask as LifecycleAsyncTask
import app.image.loader.cache.ImageCacheManager
import app.di.activities.AppComponent
import app.imageviewer.ImageVideoViewerPresenter
import app.imageviewer.ImageVideoViewerFragment as ImageVideoDataRetainedFragment
import app.imageviewer.ViewerState as ImageVideoDataObject
import app.imageviewer.MoreButtonDialog as MoreMenuPopup
import app.imageviewer.WallpaperMenuListener as SetWallpaperClickListener
import app.imageviewer.SingleMediaTask as ShareToClubAction
import app.imageviewer.MediaListTask as ShareLinkAction
import app.imageviewer.MediaStripItemClickListener as ThumbnailClickHandler
import app.imageviewer.MediaLoadCallback as PageLoadCallback
import app.imageviewer.ReloadAndScrollCallback as DuplicateEditCallback
import app.imageviewer.TrashMoveListener as DeleteMediaCallback
import app.imageviewer.TrashMoveRefreshListener as HideMediaCallback
import app.imageviewer.ViewerStateBase as MoveToSecretCallback
import app.player.ContentMarker as CheckImageViewTouchNeedCallback
import app.media.cursor.MediaCursor.ItemCallback
import app.common.CollectionUtil
import java.io.File
import java.lang.ref.WeakReference
import java.text.Normalizer
import java.util.ArrayList

/**
 * Implements ImageViewerView so the presenter can call back into the activity after
 * presenter.attach(this), and SnackbarHost so other code can show or dismiss this screen's
 * snackbar through dismissSnackbar and showSnackbar.
 */
open class ImageVideoViewerActivity : BaseActivity(), ImageViewerView, SnackbarHost {

    companion object {
        /**
         * Launches the viewer without parcelling the cursor or bitmap. Both go into MemoryCache
         * and only the returned keys go into the intent, so handleLaunchIntent must look them up
         * on the receiving side. The cursor entry is stored with an expiry argument of 2500.
         */
        fun start(
            context: Context,
            bitmap: Bitmap?,
            mediaCursor: MediaCursor<*>,
            initIndex: Int,
            mediaData: MediaData,
            animationEnabled: Boolean
        ) {
            val intent = Intent(context, ImageVideoViewerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("extra_media_transfer_key", MemoryCache.putWithExpiry(mediaCursor, 2500L))
            // Picks the bottom menu from the item's list type. For a shared folder, a
            // sharePermission of 1 gives the writable menu and any other value gives the read-only
            // one. Transfer-result lists share one menu, favorite, search and folder lists share
            // another, and any type not listed gets EMPTY.
            val menuType = when (mediaData.getListType()) {
                DataSourceType.GALLERY -> MenuType.GALLERY_DEFAULT
                DataSourceType.SHARED_FOLDER ->
                    if (mediaData.toFileData().sharePermission == 1) MenuType.SHARED_WRITABLE_FOLDER else MenuType.SHARED_READABLE_FOLDER
                DataSourceType.HIDDEN_FOLDER -> MenuType.HIDDEN_FOLDER
                DataSourceType.TRANSFER_RESULT_FOLDER,
                DataSourceType.TRANSFER_RESULT_SHARED -> MenuType.TRANSFER_CONTENT
                DataSourceType.FAVORITE,
                DataSourceType.SEARCH,
                DataSourceType.FOLDER -> MenuType.FOLDER
                else -> MenuType.EMPTY
            }
            intent.putExtra("media_menu_type", menuType)
            intent.putExtra("init_data_index", initIndex)
            intent.putExtra("activity_animation_enabled", animationEnabled)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            // The preview is cached only when BitmapUtil accepts it. Otherwise the extra is left
            // out, and the MemoryCache lookup in handleLaunchIntent then yields no bitmap, so no
            // preview is drawn.
            if (bitmap != null && BitmapUtil.isUsable(bitmap)) {
                intent.putExtra("extra_key_preview_image", MemoryCache.put(bitmap))
            }
            // Every launch through this method sets the page code. onCreate reads it with !!, so
            // any other way of starting this activity must set the same extra or it will throw.
            intent.putExtra("extra_page_code", "viewer.photo.main")
            context.startActivity(intent)
        }
    }

    /**
     * These dependencies are lateinit and are filled from the app component at the start of
     * onCreate, so no code may use them before that point.
     */
    lateinit var mediaDao: MediaDAO
    lateinit var folderManager: FolderManager
    lateinit var shareFolderManager: ShareFolderManager
    lateinit var hiddenFolderManager: HiddenFolderManager
    lateinit var secretApi: SecretApi
    lateinit var storageManager: StorageManager
    lateinit var clubApi: ClubApi
    internal lateinit var cloudStoryManager: CloudStoryManager
    /**
     * Non-null only while the activity is resumed: onResume creates and registers the listener and
     * onPause unregisters it and clears this field.
     */
    var notificationListener: TransferEventListener? = null

    /**
     * The retained fragment outlives activity recreation. Its state object carries
     * controlsVisible, isChanged and savedState from one activity instance to the next.
     */
    lateinit var imageVideoDataRetainedFragment: ImageVideoDataRetainedFragment
    lateinit var imageVideoDataObject: ImageVideoDataObject

    lateinit var mainContainer: FrameLayout
    lateinit var fileNameTextView: TextView
    lateinit var controlCoverView: FrameLayout
    lateinit var topMenuView: View
    lateinit var gradationView: View
    lateinit var detailViewContainer: FrameLayout
    lateinit var btnBack: ImageView
    lateinit var viewClubSharedOrInDevice: TextView
    lateinit var tvDuplicatedCount: TextView
    lateinit var recyclerViewContainer: FrameLayout

    /**
     * Created in initViews but attached to recyclerViewContainer only by onMediaCursorLoaded,
     * which removes it and adds it back each time a cursor is bound.
     */
    lateinit var thumbnailListHeaderView: ThumbnailListHeaderView
    lateinit var livePhotoView: ImageView
    lateinit var previewImageView: ImageView
    lateinit var btnFavorite: ImageView
    lateinit var btnMore: ImageView
    lateinit var viewPager: ImageViewerPager

    /**
     * Pages come straight from the cursor the presenter supplies. The adapter has no cursor, and
     * so a count of zero, until onMediaCursorLoaded sets one.
     */
    lateinit var viewPagerAdapter: MediaPagerAdapter

    lateinit var menuControl: MenuControl

    /**
     * Set by showDetailInfo and cleared by dismissDetailView on every call, so a non-null value
     * means a detail panel may still be on screen.
     */
    var detailView: DetailInfoView? = null

    /**
     * Holds at most one snackbar. showSnackbar dismisses the current one before making a new one,
     * and dismissSnackbar nulls this field.
     */
    var popup: SnackbarView? = null

    /**
     * Each activity instance has its own presenter. It is attached in onCreate and detached in
     * onDestroy, and its retainData is copied into the retained state just before detaching so the
     * next instance can restore it.
     */
    val presenter = ImageVideoViewerPresenter()
    /**
     * Placeholder values only. onCreate overwrites every field from the launch intent before
     * initViews runs, and initViews depends on that because it reads menuType and
     * enteringAnimation.
     */
    val intentData = IntentData(enteringAnimation = false, menuType = MenuType.EMPTY, mediaIndex = 0)

    // Keys that tell the two progress dialogs apart
    val progressKey = Any()
    val duplicateProgressKey = Any()

    /**
     * Forwards media change broadcasts to the presenter. It is registered at the end of onCreate
     * and unregistered both when back finishes the viewer and in onDestroy.
     */
    val mediaChangeReceiver: MediaChangeReceiver = object : MediaChangeReceiver() {
        override fun onReceived() {
            presenter.onMediaChanged()
        }
    }

    /**
     * Does nothing when the retained state already marks the controls as visible. Otherwise it
     * animates the top menu and gradation inside the CONTROL_COVER group, attaches the menu popup
     * between them and sets the flag. The page gesture listener reads that flag to decide whether
     * a tap shows or hides the controls.
     */
    fun showControlsAnimated() {
        if (!imageVideoDataObject.controlsVisible) {
            Animations.beginGroup("CONTROL_COVER")
            // Views already fully shown are left alone. Each animation starts from the view's
            // current alpha and offset, so a hide that is still running reverses smoothly from
            // wherever it is instead of jumping.
            if (topMenuView.visibility != View.VISIBLE || topMenuView.alpha != 1.0f) {
                topMenuView.visibility = View.VISIBLE
                Animations.cancel(topMenuView, true)
                val animator = Animations.animate(topMenuView)
                animator.duration(250L)
                animator.alpha(topMenuView.alpha, 1.0f)
                animator.easing(Easing.EASE_OUT)
                animator.useHardwareLayer = true
                animator.translationY(topMenuView.translationY, 0.0f)
                animator.start()
            }
            menuControl.attachPopup()
            if (gradationView.visibility != View.VISIBLE || gradationView.alpha != 1.0f) {
                gradationView.visibility = View.VISIBLE
                Animations.cancel(gradationView, true)
                val animator = Animations.animate(gradationView)
                animator.duration(250L)
                animator.useHardwareLayer = true
                animator.alpha(gradationView.alpha, 1.0f)
                animator.easing(Easing.LINEAR)
                animator.start()
            }
            // Passing null closes the CONTROL_COVER group, so animations started later by other
            // code do not join it.
            Animations.beginGroup(null)
            imageVideoDataObject.controlsVisible = true
        }
    }

    /**
     * Opens the folder picker with request code 1009. onActivityResult takes the chosen folder's
     * id from that result and passes it to presenter.unhide together with the current item.
     */
    fun unhideMedia() {
        FilePickerActivity.startPickerForResultWithPage(this, null, null, false, 1009, null)
    }

    /**
     * Shares only the current item, wrapped in a one-element list. It then pops one menu level and
     * refreshes the controls so the share submenu closes after the share sheet is started.
     */
    fun shareFile() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            val list = ArrayList<MediaData>()
            list.add(mediaData)
            CollectionUtil.shareMediaList(this, list)
            menuControl.goBack()
            updateControls(getCurrentMediaData())
        }
    }

    /**
     * Does nothing when no item is selected. Otherwise the club share action runs inside
     * runAfterDismiss, which first shows the progress under progressKey.
     */
    fun shareToClub() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            runAfterDismiss(ShareToClubAction(mediaData, this))
        }
    }

    fun shareLink() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            runAfterDismiss(ShareLinkAction(mediaData, this))
        }
    }

    /**
     * Refreshes the controls only when goBack returns true, that is when the menu actually changed
     * level.
     */
    override fun closeMenuPopup() {
        if (menuControl.goBack()) {
            updateControls(getCurrentMediaData())
        }
    }

    /**
     * Sets isChanged in the retained state. When back finishes the viewer with this flag set, a
     * media change broadcast is sent so other screens reload.
     */
    fun markChanged() {
        imageVideoDataObject.isChanged = true
    }

    /**
     * The blocking progress is keyed by progressKey, so only hideProgress or another
     * dismissBlocking(progressKey) call takes it down. The duplicate progress has a key of its
     * own.
     */
    override fun showProgress() {
        if (isFinishingOrDestroyed()) return
        showBlocking(progressKey)
    }

    /**
     * Clears the field whether or not the out animation started, and returns what animateOut
     * reported, or false when no snackbar was showing.
     */
    override fun dismissSnackbar(): Boolean {
        val popup = this.popup
        if (popup != null) {
            val dismissed = popup.animateOut { }
            this.popup = null
            return dismissed
        }
        return false
    }

    /**
     * Ignored once the activity is finishing. Otherwise it only sets isChanged, which
     * onBackPressed later turns into a media change broadcast.
     */
    override fun onMediaDataChanged() {
        if (isFinishingOrDestroyed()) return
        imageVideoDataObject.isChanged = true
    }

    override fun hideProgress() {
        if (isFinishingOrDestroyed()) return
        dismissBlocking(progressKey)
    }

    override fun hideDuplicateProgress() {
        if (isFinishingOrDestroyed()) return
        dismissBlocking(duplicateProgressKey)
    }

    override fun showDuplicateProgress() {
        if (isFinishingOrDestroyed()) return
        showBlocking(duplicateProgressKey)
    }

    /**
     * notifyDataSetChanged makes the pager call getItemPosition for every live page, so pages
     * whose items moved or vanished are repositioned or destroyed. The strip is then refreshed to
     * match.
     */
    override fun refreshPages() {
        if (isFinishingOrDestroyed()) return
        viewPagerAdapter.notifyDataSetChanged()
        thumbnailListHeaderView.refresh()
    }

    /**
     * When offline, only a toast is shown. Otherwise it logs the tap, shows the blocking progress
     * and builds a fresh detail view for the given item. The progress is dismissed from the load
     * task's onLoaded runnable, which does nothing once the activity is finishing.
     */
    fun showDetailInfo(mediaData: MediaData?) {
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            ToastUtil.show(R.string.error_server_99, 0)
            return
        }
        ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
            .logEvent(getPageCode(), "gnb.more.info", "tap")
        showBlocking(progressKey)
        // Both callback objects give the detail view the same activity and the same item captured
        // from the argument, not the page selected at the time the callback is later called.
        detailView = DetailInfoView(
            this,
            object : DetailInfoView.ViewerCallback {
                override fun getViewerActivity(): android.app.Activity = this@ImageVideoViewerActivity
                override fun getViewerMedia(): MediaData? = mediaData
            },
            object : DetailInfoView.ViewerHost {
                override fun getViewerActivity(): android.app.Activity = this@ImageVideoViewerActivity
                override fun getViewerMedia(): MediaData? = mediaData
            }
        )
        // Reads the field into a local so the null check holds for the rest of the block, even if
        // dismissDetailView clears the field meanwhile.
        val detailView = this.detailView
        if (detailView != null) {
            val fragmentManager = supportFragmentManager
            val container = detailViewContainer
            val onLoaded = Runnable {
                if (isFinishingOrDestroyed()) return@Runnable
                dismissBlocking(progressKey)
            }
            if (!Animations.isAnimating(detailView.infoContainer) && mediaData != null) {
                // Any task already stored on this view is cancelled before the new one is stored,
                // so at most one load writes into the panel. The task runs on the parallel
                // executor.
                detailView.loadTask?.cancel(true)
                val task = DetailInfoLoadTask(detailView, mediaData, onLoaded, container, fragmentManager)
                task.executeParallel()
                detailView.loadTask = task
            }
        }
    }

    override fun getPageCode(): String {
        return intentData.pageCode
    }

    override fun closeDetailView() {
        dismissDetailView()
    }

    override fun hideSnackbar() {
        if (isFinishingOrDestroyed()) return
        dismissSnackbar()
    }

    /**
     * Clearing the history and showing the menu's own type returns the bottom bar to its root
     * level, however deep the submenus were.
     */
    override fun resetMenu() {
        menuControl.history.clear()
        menuControl.showType(menuControl.type)
        updateControls(getCurrentMediaData())
    }

    /**
     * Null until a page has been selected, restored from saved state or delivered by a page load
     * callback.
     */
    fun getCurrentMediaData(): MediaData? = presenter.retainData.currentMediaData?.mediaData

    /**
     * Pages are matched by tag, not by child index, because pager children are not kept in adapter
     * order. instantiateItem sets each tag to the item's unique id once the item is bound. The
     * result is null when no item is selected or the selected page has not been bound yet.
     */
    fun getCurrentPageView(): ImageViewerPageView? {
        val mediaData = getCurrentMediaData() ?: return null
        val childCount = viewPager.childCount
        for (i in 0..childCount) {
            val pageView = viewPager.getChildAt(i) as ImageViewerPageView?
            if (pageView?.tag == mediaData.getUniqueId()) return pageView
        }
        return null
    }

    /**
     * Branches on the request code of the activity that returned. Codes 1053 to 1058 come from
     * editPhoto, 1059 and 1060 from startVideoEdit, 1062 from the single video viewer, 1009 from
     * the unhide picker and 1090 from the slideshow. Codes not matched here go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        var intExtra = -1
        var mediaData: MediaData? = null
        var fileData: FileData? = null
        // The returned extra_result_code, or -1 when there is no intent, is passed to moveToHidden
        // for the current item. The identity check tells the helper whether the cursor on screen
        // is still the full one.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    intExtra = intent.getIntExtra("extra_result_code", -1)
                }
                val currentMediaData = getCurrentMediaData()
                if (currentMediaData != null) {
                    val list = MediaUtil.toList(currentMediaData)
                    presenter.viewRef.get()?.showProgress()
                    val state = presenter.retainData
                    val isSameCursor = state.activeMediaCursor === state.fullCursor
                    CollectionUtil.moveToHidden(
                        hiddenFolderManager,
                        secretApi,
                        mediaDao,
                        this,
                        intExtra,
                        ArrayList<MediaData>(list),
                        isSameCursor,
                        MoveToSecretCallback(presenter)
                    )
                }
            }
        } else if (requestCode == 1009) {
            // Needs a selected folder in the result. The current item is unhidden into that folder
            // through the presenter, and a missing folder or item leaves nothing to do.
            if (resultCode == Activity.RESULT_OK) {
                val folderData: FileData? = intent?.getParcelableExtra("extra_selected_folder_key")
                if (folderData != null) {
                    val folderId = folderData.folderId
                    val currentMediaData = getCurrentMediaData()
                    if (currentMediaData != null) {
                        presenter.unhide(this, mediaDao, hiddenFolderManager, secretApi, currentMediaData, folderId)
                    }
                }
            }
        } else if (requestCode == 1059) {
            // Result of a video edit started for a non-hidden item. The edited media opens in the
            // single video viewer under 1062, and a successful result from that viewer closes this
            // activity.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    mediaData = intent.getParcelableExtra("EDITED_MEDIA_DATA")
                }
                if (mediaData != null) {
                    SingleVideoViewerActivity.startWithMedia(this, mediaData, 1062)
                }
            }
        } else if (requestCode == 1055) {
            // Result of a photo edit from a hidden folder. The returned file data goes to the
            // presenter, and nothing happens without it.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    fileData = intent.getParcelableExtra("EDITED_FILE_DATA")
                }
                if (fileData != null) {
                    presenter.onFileEdited(fileData)
                }
            }
        } else if (requestCode == 1053) {
            // Result of a gallery photo edit. It needs both a non-empty duplicate key and a page
            // index of 0 or more, so an index of -1 (missing extra) skips the update.
            if (resultCode == Activity.RESULT_OK) {
                val duplicateKey: String? = intent?.getStringExtra("EDITED_MEDIA_DATA_DUPLICATED_KEY")
                if (intent != null) {
                    intExtra = intent.getIntExtra("EDITED_MEDIA_DATA_PAGE_INDEX", -1)
                }
                if (!StringUtil.isEmpty(duplicateKey) && intExtra >= 0) {
                    val state = presenter.retainData
                    val currentCursor = state.activeMediaCursor
                    val sourceCursor = state.fullCursor
                    // Only update when the shown cursor is still the original one
                    if (currentCursor != null && sourceCursor != null && currentCursor === sourceCursor) {
                        presenter.viewRef.get()?.showDuplicateProgress()
                        // The edit added a row: the cursor is read again (its end redraws the
                        // pages), and the pager takes the new count now, before it is laid out.
                        presenter.onMediaChanged()
                        refreshPages()
                        // Loads the item at the returned index and hands it, the key and the
                        // cursor to the duplicate-edit callback. For example, index 7 requests
                        // item 7 from the cursor that was just reloaded.
                        currentCursor.requestItem(
                            intExtra,
                            DuplicateEditCallback(presenter, intExtra, duplicateKey!!, currentCursor)
                        )
                    }
                }
            }
        } else if (requestCode != 1054 && requestCode != 1056) {
            // Result of a video edit for a hidden item. Returned file data is preferred. Only when
            // there is none is the media data tried, and either one opens in the single video
            // viewer under 1062.
            if (requestCode == 1060) {
                if (resultCode == Activity.RESULT_OK) {
                    val editedFileData: FileData? = intent?.getParcelableExtra("EDITED_FILE_DATA")
                    if (editedFileData != null) {
                        SingleVideoViewerActivity.startWithFile(this, editedFileData, 1062)
                        return
                    }
                    if (intent != null) {
                        mediaData = intent.getParcelableExtra("EDITED_MEDIA_DATA")
                    }
                    if (mediaData != null) {
                        SingleVideoViewerActivity.startWithMedia(this, mediaData, 1062)
                        return
                    }
                }
            } else if (requestCode == 1062) {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            } else if (requestCode != 1057 && requestCode != 1058) {
                if (requestCode == 1090) {
                    // The slideshow returns the index it stopped on. The pager jumps there without
                    // animation, and a missing or negative index leaves the current page alone.
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        val index = intent.getIntExtra("CURRENT_MEDIA_INDEX", -1)
                        if (index >= 0) {
                            viewPager.setCurrentItem(index, false)
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, intent)
                }
            } else if (resultCode == Activity.RESULT_OK) {
                var parentFolderId = -1L
                if (intent != null) {
                    parentFolderId = intent.getLongExtra("EDITED_FILE_PARENT_FOLDER_ID", -1L)
                }
                // A parent folder id above 0 gets a snackbar whose action opens that folder on the
                // home screen. For example, id 42 puts 42 into the folder extras with -1 as the
                // second id. Otherwise a toast is shown instead.
                if (parentFolderId > 0L) {
                    val message = getString(R.string.story_edit_complete_desc)
                    val buttonText = getString(R.string.common_open_save)
                    val folderId = parentFolderId
                    showActionSnackbar(message, buttonText, object : SnackbarView.OnActionListener {
                        override fun onAction(activity: BaseActivity) {
                            val bundle = Bundle()
                            HomeGMActivity.putFolderExtras(bundle, folderId, -1L)
                            startActivity(
                                HomeGMActivity.createTargetIntent(
                                    CloudApplication.getInstance(),
                                    HomeGMActivity.TargetActivity.FOLDER,
                                    bundle
                                )
                            )
                        }
                    })
                } else {
                    ToastUtil.show(R.string.file_save_edited_movie_desc, 0)
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                fileData = intent.getParcelableExtra("EDITED_FILE_DATA")
            }
            if (fileData != null) {
                presenter.onFileEdited(fileData)
            }
        }
    }

    /**
     * A press is ignored while the bottom menu container or the top menu is animating. Otherwise
     * it is taken by the first step that applies: closing the detail view, resetting the menu,
     * popping one menu level, and only then finishing the viewer.
     */
    override fun onBackPressed() {
        val container = menuControl.container
        // Back is ignored while the menus are animating
        if (container == null || !Animations.isAnimating(container)) {
            if (!Animations.isAnimating(topMenuView)) {
                if (dismissDetailView()) return

                val handled: Boolean
                // When the presenter asks for a reset, the press counts as handled even if the
                // view reference is empty and resetMenu does not run.
                if (presenter.shouldResetMenu()) {
                    presenter.viewRef.get()?.resetMenu()
                    handled = true
                } else {
                    handled = false
                }
                if (handled) return

                if (menuControl.goBack()) {
                    updateControls(getCurrentMediaData())
                    return
                }

                // Before finishing, pending animations are cancelled, the receiver is
                // unregistered, and a change broadcast is sent if isChanged was set. The viewer
                // then slides out to the right.
                Animations.cancelAll(this, false)
                LocalBroadcaster.getInstance(CloudApplication.getInstance()).unregister(mediaChangeReceiver)
                if (imageVideoDataObject.isChanged) {
                    MediaChangeReceiver.sendBroadcast()
                }
                finish()
                overridePendingTransition(R.anim.activity_left_half_in, R.anim.activity_right_out)
            }
        }
    }

    /**
     * super.onCreate is not called here. BaseActivity.initBase is called in its place, which is
     * why the MissingSuperCall lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(bundle: Bundle?) {
        super.initBase(bundle)

        // Attached first so the presenter can reach this view during handleLaunchIntent or the
        // state restore below.
        presenter.attach(this)

        // The app component is taken from the application's getPreferences result and cast to
        // AppComponent. Each dependency is pulled from its provider here, before any code that
        // uses it.
        val component = CloudApplication.getInstance().getPreferences() as AppComponent
        mediaDao = component.mediaDaoProvider.get()
        folderManager = component.repositoryProvider.get()
        shareFolderManager = component.shareFolderManagerProvider.get()
        hiddenFolderManager = component.hiddenFolderManagerProvider.get()
        secretApi = component.apiModule.createNoticeApi() as SecretApi
        storageManager = component.storageProvider.get()
        clubApi = component.clubServiceProvider.get()
        cloudStoryManager = component.cloudStoryManagerProvider.get()

        setContentView(R.layout.activity_image_viewer)

        // Filled before initViews, which builds the menu from menuType and chooses how to attach
        // the popup from enteringAnimation. The page code uses !!, so a launch without it throws
        // here.
        intentData.pageCode = intent.getStringExtra("extra_page_code")!!
        intentData.enteringAnimation = intent.getBooleanExtra("activity_animation_enabled", true)
        intentData.menuType = intent.getSerializableExtra("media_menu_type") as MenuType
        intentData.mediaIndex = intent.getIntExtra("init_data_index", -1)

        initViews(bundle)

        // No retained fragment means a first launch: a new fragment is added and the cursor is
        // loaded from the intent. An existing fragment means the activity was recreated, so its
        // state is reused.
        val retainedFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("RETAINED_FRAGMENT_TAG_IMAGE_VIDEO_VIEWER")
        if (retainedFragment == null) {
            imageVideoDataRetainedFragment = ImageVideoDataRetainedFragment()
            imageVideoDataObject = imageVideoDataRetainedFragment.state
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(imageVideoDataRetainedFragment, "RETAINED_FRAGMENT_TAG_IMAGE_VIDEO_VIEWER")
            transaction.commit()
            handleLaunchIntent(intent)
        } else {
            imageVideoDataRetainedFragment = retainedFragment as ImageVideoDataRetainedFragment
            imageVideoDataObject = imageVideoDataRetainedFragment.state

            // A retained fragment whose savedState is still null is treated like a first launch:
            // the intent is loaded again and the receiver registered. The early return also skips
            // re-applying the hidden controls state below.
            if (imageVideoDataObject.savedState == null) {
                handleLaunchIntent(intent)
                LocalBroadcaster.getInstance(BaseApplication.instance as CloudBaseApplication)
                    .register(mediaChangeReceiver, mediaChangeReceiver.getIntentFilter())
                return
            }

            val savedState = imageVideoDataRetainedFragment.state.savedState
            if (savedState != null) {
                // Copies back the four presenter fields that onDestroy saved, so cursor identity
                // checks such as activeMediaCursor === fullCursor still hold after recreation.
                presenter.retainData.fullCursor = savedState.fullCursor
                presenter.retainData.currentMediaData = savedState.currentMediaData
                presenter.retainData.activeMediaCursor = savedState.activeMediaCursor
                presenter.retainData.lastFullMediaCursorMediaData = savedState.lastFullMediaCursorMediaData

                val indexedMediaData = savedState.currentMediaData
                // Views are rebound only when both a current item and an active cursor were saved.
                // Otherwise the pager stays empty until something loads a cursor.
                if (indexedMediaData != null) {
                    val cursor = savedState.activeMediaCursor
                    if (cursor != null) {
                        onMediaCursorLoaded(cursor, indexedMediaData.mediaData, indexedMediaData.index)
                    }
                }
            }
        }
        // Controls hidden before recreation are hidden again, since a new activity instance always
        // inflates them visible.
        if (!imageVideoDataObject.controlsVisible) {
            hideControlsAnimated()
        }

        LocalBroadcaster.getInstance(BaseApplication.instance as CloudBaseApplication)
            .register(mediaChangeReceiver, mediaChangeReceiver.getIntentFilter())
    }

    /**
     * Saves the presenter's state into the retained fragment before detaching, so the next
     * onCreate can restore it. It also stops the strip from scrolling, cancels the snackbar timers
     * and cancels the shared downloader's current task.
     */
    override fun onDestroy() {
        LocalBroadcaster.getInstance(CloudApplication.getInstance()).unregister(mediaChangeReceiver)

        imageVideoDataObject.savedState = presenter.retainData

        presenter.detach()

        thumbnailListHeaderView.lockScroll()

        popup?.cancelTimers()
        FileDownloader.getInstance().cancelTask()

        super.onDestroy()
    }

    /**
     * The transfer listener exists only while resumed, so transfer toasts and snackbars are not
     * shown over other screens.
     */
    override fun onPause() {
        super.onPause()

        registerEventListener(false)
    }

    override fun onResume() {
        super.onResume()

        // The entering animation is used only on the first resume after launch. The flag is then
        // cleared, so later resumes run with no transition.
        if (!intentData.enteringAnimation) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(R.anim.activity_right_in, 0)
            intentData.enteringAnimation = false
        }

        registerEventListener(true)
    }

    /**
     * Returns early when a current menu view exists and reports itself inactive. Otherwise it
     * slides the top menu up and fades it, dismisses the menu view's popup, fades the gradation
     * and clears controlsVisible. Both animations end by setting visibility, GONE for the menu and
     * INVISIBLE for the gradation.
     */
    fun hideControlsAnimated() {
        val hideTopMenu = {
            if (topMenuView.visibility != View.INVISIBLE && topMenuView.alpha != 0.0f) {
                Animations.cancel(topMenuView, true)
                val animator = Animations.animate(topMenuView)
                animator.duration(250L)
                animator.alpha(topMenuView.alpha, 0.0f)
                animator.easing(Easing.EASE_OUT)
                // Moves up by the menu's measured height so it ends fully above its own top edge.
                animator.translationY(topMenuView.translationY, -topMenuView.measuredHeight.toFloat())
                animator.useHardwareLayer = true
                animator.endListener = object : ViewAnimator.OnEndListener {
                    override fun onEnd() {
                        topMenuView.visibility = View.GONE
                    }
                }
                animator.start()
            }
        }
        val hideGradation = {
            if (gradationView.visibility != View.INVISIBLE && gradationView.alpha != 0.0f) {
                Animations.cancel(gradationView, true)
                val animator = Animations.animate(gradationView)
                animator.duration(250L)
                animator.alpha(gradationView.alpha, 0.0f)
                animator.easing(Easing.LINEAR)
                animator.useHardwareLayer = true
                animator.endListener = object : ViewAnimator.OnEndListener {
                    override fun onEnd() {
                        gradationView.visibility = View.INVISIBLE
                    }
                }
                animator.start()
            }
        }
        val menu = menuControl.currentView
        if (if (menu == null) false else !menu.isActive()) {
            return
        }
        Animations.beginGroup("CONTROL_COVER")
        hideTopMenu()
        menuControl.currentView!!.popupOption.dismiss()
        hideGradation()
        Animations.beginGroup(null)
        imageVideoDataObject.controlsVisible = false
    }

    /**
     * The finally block clears the field on every path, including when the panel is detached or
     * not visible and the method returns false. True is returned only when dismiss was called,
     * which onBackPressed treats as using up the press.
     */
    fun dismissDetailView(): Boolean {
        try {
            val detailView = this.detailView
            if (detailView == null || !(detailView.parent != null && detailView.visibility == View.VISIBLE)) {
                return false
            }
            detailView.dismiss()
        } finally {
            this.detailView = null
        }
        return true
    }

    /**
     * Returns true when the item id was consumed and false for ids not listed here. When offline,
     * ids 0 and 30 to 34 still run, and any other id only shows the network error toast. For
     * example, tapping favorite (11) offline shows the toast and does nothing else.
     */
    open fun onMenuItemClicked(itemId: Int): Boolean {
        if (isFinishingOrDestroyed()) return true

        if (NetworkStatusManager.getInstance().isDisconnected() && itemId != 0) {
            when (itemId) {
                30, 31, 32, 33, 34 -> {}
                else -> {
                    ToastUtil.show(R.string.error_server_99, 0)
                    return true
                }
            }
        }

        when (itemId) {
            // The back button's tag is 34, so it follows the same path as the menu's item 0.
            0, 34 -> {
                onBackPressed()
            }
            1 -> {
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.share.main", "tap")
                changeMenuType(MenuType.SHARE_OPTION)
            }
            6 -> {
                // checkStoragePermission returns false after it has asked for permission. The
                // lambda then runs the action from onGranted, so the direct call below runs only
                // when no request was needed.
                if (!checkStoragePermission(false) { deleteMedia() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.delete", "tap")
                deleteMedia()
            }
            7 -> {
                if (!checkStoragePermission(false) { hideMedia() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.hide", "tap", "hide", null)
                hideMedia()
            }
            8 -> {
                if (!checkStoragePermission(true) { unhideMedia() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.unhide", "tap", "unhide", null)
                // Opens the folder picker directly with request code 1009, the same call that
                // unhideMedia makes. unhideMedia is the action run after the permission grant.
                FilePickerActivity.startPickerForResultWithPage(this, null, null, false, 1009, null)
            }
            11 -> {
                if (!checkStoragePermission(true) { toggleFavorite() }) return true
                toggleFavorite()
            }
            13 -> {
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.download", "tap")
                val mediaData = getCurrentMediaData()
                if (mediaData != null) {
                    if (!checkStoragePermission(true) { presenter.download(mediaData) }) return true
                    presenter.download(mediaData)
                }
            }
            18 -> {
                if (!checkStoragePermission(false) { shareFile() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.share.file", "tap", "share.file", null)
                shareFile()
            }
            24 -> {
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.upload", "tap")
                // Unlike most items, upload is logged before the permission check, so a tap that
                // triggers a permission request is still counted.
                if (!checkStoragePermission(true) { uploadMedia() }) return true
                uploadMedia()
            }
            15 -> {
                if (!checkStoragePermission(true) { shareLink() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.share.link", "tap", "share.link", null)
                shareLink()
            }
            16 -> {
                if (!checkStoragePermission(true) { shareToClub() }) return true
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.share.club", "tap", "share.club", null)
                shareToClub()
            }
            33 -> {
                val mediaData = getCurrentMediaData()
                if (mediaData != null) {
                    // The more popup's entries depend on the current item. Open-with is disabled
                    // for videos and GIFs. Wallpaper is enabled only for images whose current page
                    // holds valid image data, though any image gets its click listener. Slide show
                    // is disabled for transfer content, but its listener is always set.
                    val popup = MoreMenuPopup(this)
                    popup.findViewById<View>(R.id.tv_detail_info)?.setOnClickListener {
                        popup.dismiss()
                        showDetailInfo(mediaData)
                    }

                    val originImageEnabled = mediaData.getCategory() != MediaType.VIDEO && !mediaData.isGif()
                    popup.findViewById<View>(R.id.tv_origin_image)?.isEnabled = originImageEnabled
                    if (originImageEnabled) {
                        popup.findViewById<View>(R.id.tv_origin_image)?.setOnClickListener {
                            popup.dismiss()
                            openWith(mediaData)
                        }
                    }

                    val isImage = mediaData.getCategory() == MediaType.IMAGE
                    val imageData = getCurrentPageView()?.imageData
                    val hasImage = imageData != null && imageData.isValid()
                    val wallpaperEnabled = isImage && hasImage
                    popup.findViewById<View>(R.id.tv_set_wallpaper)?.isEnabled = wallpaperEnabled
                    if (isImage) {
                        popup.findViewById<View>(R.id.tv_set_wallpaper)
                            ?.setOnClickListener(SetWallpaperClickListener(this, popup, mediaData))
                    }

                    when (intentData.menuType) {
                        MenuType.TRANSFER_CONTENT -> {
                            popup.findViewById<View>(R.id.tv_slide_show)?.isEnabled = false
                        }
                        else -> {
                            popup.findViewById<View>(R.id.tv_slide_show)?.isEnabled = true
                        }
                    }
                    popup.findViewById<View>(R.id.tv_slide_show)?.setOnClickListener {
                        popup.dismiss()
                        presenter.startSlideShow(this, 1090)
                    }

                    // The popup is added to this activity's task group before it is shown, so the
                    // group can dismiss it along with the activity.
                    DialogLifecycleManager.getOrCreateGroup(this).addTask(popup)
                    popup.show()
                }
            }
            40 -> {
                ((BaseApplication.instance as CloudBaseApplication).getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "category.share.main", "tap")
                changeMenuType(MenuType.STORY_ALBUM_SHARE_OPTION)
            }
            // Videos always go through the edit permission check. Local photos also need it, but
            // photos that are not local start editing without any permission request.
            41 -> {
                val mediaData = getCurrentMediaData()
                if (mediaData != null) {
                    if (mediaData.getCategory() == MediaType.VIDEO) {
                        if (!checkStoragePermissionForEdit { editVideo(mediaData) }) return true
                        editVideo(mediaData)
                        return true
                    }
                    if (mediaData.isLocal()) {
                        if (!checkStoragePermissionForEdit { editPhoto(mediaData) }) return true
                        editPhoto(mediaData)
                        return true
                    }
                    editPhoto(mediaData)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Shows progress through the presenter's view and sends the current item to the trash. The
     * flag passed along tells whether the active cursor is the full one, and the presenter-bound
     * callback handles the result.
     */
    fun deleteMedia() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            val list = ArrayList(MediaUtil.toList(mediaData))
            presenter.viewRef.get()?.showProgress()
            val state = presenter.retainData
            CollectionUtil.moveToTrash(
                mediaDao,
                this,
                folderManager,
                shareFolderManager,
                hiddenFolderManager,
                list,
                state.activeMediaCursor === state.fullCursor,
                DeleteMediaCallback(presenter)
            )
        }
    }

    /**
     * Runs on each image load. It removes the launch preview and the touch listener that swallowed
     * touches on it, so input reaches the pager from then on.
     */
    fun hidePreviewImage() {
        if (isFinishingOrDestroyed()) return
        if (previewImageView.visibility == View.VISIBLE) {
            previewImageView.setImageBitmap(null)
            previewImageView.setOnTouchListener(null)
            previewImageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Reads the item's current favorite state and calls the opposite presenter method, logging the
     * matching event first.
     */
    fun toggleFavorite() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            if (mediaData.isFavorite()) {
                (CloudApplication.getInstance().getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "gnb.unfavorite", "tap", "unfavorite", null)
                presenter.removeFavorite(this, mediaData, folderManager, mediaDao)
            } else {
                (CloudApplication.getInstance().getStatTracker() as StatManager)
                    .logEvent(getPageCode(), "gnb.favorite", "tap", "favorite", null)
                presenter.addFavorite(this, mediaData, folderManager, mediaDao)
            }
        }
    }

    fun hideMedia() {
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            val state = presenter.retainData
            val isSameCursor = state.activeMediaCursor === state.fullCursor
            val callback = HideMediaCallback(presenter)
            val list = ArrayList<MediaData>()
            list.add(mediaData)
            // This overload takes a one-item list and a literal true in the place where the
            // activity-result path passes the picker's result code.
            CollectionUtil.moveToHidden(hiddenFolderManager, secretApi, mediaDao, this, list, isSameCursor, true, callback)
        }
    }

    /**
     * Marks the viewer changed before the upload starts, so leaving with back broadcasts a media
     * change even while the upload is still running.
     */
    fun uploadMedia() {
        markChanged()
        val mediaData = getCurrentMediaData()
        if (mediaData != null) {
            MediaUtil.upload(mediaDao, MediaUtil.toList(mediaData), null, { })
        }
    }

    /**
     * An item that is neither local nor on the server gets the not-found toast. A local file goes
     * straight to an ATTACH_DATA chooser. A server item is downloaded first under a blocking
     * dialog, and the downloaded file is then sent through the same chooser.
     */
    fun openWith(mediaData: MediaData) {
        if (!mediaData.isLocal() && !mediaData.isOnServer()) {
            ToastUtil.show(R.string.file_not_found_desc, 0)
            return
        }
        if (mediaData.isLocal()) {
            val intent = Intent("android.intent.action.ATTACH_DATA")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.putExtra("mimeType", "image/*")
            val uri = AndroidUtil.getContentUri(mediaData.getLocalFile())
            if (uri == null) {
                ToastUtil.show(R.string.file_not_found_desc, 0)
                return
            }
            intent.setDataAndType(uri, "image/*")
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.viewer_complete_action_using_and)))
            return
        }
        val downloader = FileDownloader.getInstance()
        // Cancelling this dialog both stops the download and closes the whole viewer.
        showBlockingDialogInternal(true, true, DialogInterface.OnCancelListener {
            downloader.cancelTask()
            finish()
        }, progressKey)
        downloader.download(mediaData.toFileData(), object : FileDownloader.DownloadListener {
            override fun onFileReady(fileData: FileData?) {}

            override fun onError(errorCode: Int) {
                dismissBlocking(progressKey)
                // Code 100004 shows nothing, 51205 and 101010 show their own toasts, and any other
                // code shows the generic failure toast with a duration argument of 1 rather than
                // 0.
                when (errorCode) {
                    51205 -> ToastUtil.show(R.string.file_not_found_desc, 0)
                    100004 -> {}
                    101010 -> ToastUtil.show(R.string.common_device_storage_full_desc_and, 0)
                    else -> ToastUtil.show(R.string.file_download_fail_and, 1)
                }
            }

            override fun onFileDownloaded(file: File) {
                dismissBlocking(progressKey)
                val uri = AndroidUtil.getContentUri(file)
                if (uri == null) {
                    ToastUtil.show(R.string.file_not_found_desc, 0)
                    return
                }
                val intent = Intent("android.intent.action.ATTACH_DATA")
                intent.addCategory("android.intent.category.DEFAULT")
                intent.putExtra("mimeType", "image/*")
                intent.setDataAndType(uri, "image/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, getString(R.string.viewer_complete_action_using_and)))
            }

            override fun onSuccess() {}
        })
    }

    /**
     * Delegates to updateMenu, which is open so subclasses can replace how the controls are drawn.
     */
    fun updateControls(mediaData: MediaData?) {
        updateMenu(mediaData)
    }

    /**
     * Each control is driven by one visibility query on the current menu view, and a missing view
     * counts as GONE. VISIBLE_ENABLED shows and enables a control, VISIBLE_DISABLED shows it
     * disabled, and anything else hides it. A null item leaves every control as it was.
     */
    open fun updateMenu(mediaData: MediaData?) {
        if (mediaData == null) return

        // When the group visibility is shown, the copy-count badge replaces the live or motion
        // photo icon. With VISIBLE_DISABLED the badge is still shown and its listener still set,
        // but the view is disabled.
        if ((menuControl.currentView?.getGroupVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
            || (menuControl.currentView?.getGroupVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_DISABLED
        ) {
            tvDuplicatedCount.visibility = View.VISIBLE
            tvDuplicatedCount.setOnClickListener {
                presenter.openDuplicates(mediaData, mediaDao)
            }
            val application = CloudApplication.getInstance()
            val format = application.resources.getString(R.string.viewer_duplicate_burst_format_and)
            val text = String.format(format, mediaData.getCopyCount())
            tvDuplicatedCount.text = text
            tvDuplicatedCount.isEnabled =
                (menuControl.currentView?.getGroupVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
            livePhotoView.visibility = View.INVISIBLE
        } else {
            tvDuplicatedCount.visibility = View.GONE
            tvDuplicatedCount.setOnClickListener(null)
            // With no badge, the icon is shown only for live or motion photos. A live photo wins
            // when both flags are set, because it is checked first.
            if (!mediaData.isLivePhoto() && !mediaData.isMotionPhoto()) {
                livePhotoView.visibility = View.INVISIBLE
            } else {
                livePhotoView.visibility = View.VISIBLE
                if (mediaData.isLivePhoto()) {
                    livePhotoView.setImageResource(R.drawable.thumbnail_icon_livephoto_selector)
                } else if (mediaData.isMotionPhoto()) {
                    livePhotoView.setImageResource(R.drawable.thumbnail_icon_motionphoto_selector)
                }
            }
        }

        val fileName = mediaData.getFileName()
        if (fileName != null) {
            fileNameTextView.text = Normalizer.normalize(fileName, Normalizer.Form.NFC)
        }

        menuControl.currentView!!.onDataChanged(mediaData)

        // Shown single visibility turns the back button into a close icon that is enabled only for
        // VISIBLE_ENABLED. Any other value restores the back icon.
        if ((menuControl.currentView?.getSingleVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
            || (menuControl.currentView?.getSingleVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_DISABLED
        ) {
            btnBack.setImageResource(R.drawable.appbar_btn_close_selector)
            btnBack.isEnabled =
                (menuControl.currentView?.getSingleVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
        } else {
            btnBack.setImageResource(R.drawable.image_viewer_icon_back)
        }

        if ((menuControl.currentView?.getDefaultVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
            || (menuControl.currentView?.getDefaultVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_DISABLED
        ) {
            btnFavorite.visibility = View.VISIBLE
            btnFavorite.isEnabled =
                (menuControl.currentView?.getDefaultVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
        } else {
            btnFavorite.visibility = View.GONE
        }

        // The label is updated only when extra visibility is GONE; other values leave the previous
        // label. Club-shared items get the club icon with no text, and local-only items get the
        // device icon with the not-saved text.
        if ((menuControl.currentView?.getExtraVisibility(mediaData) ?: Visibility.GONE) == Visibility.GONE) {
            val iconResId: Int
            val textResId: Int
            if (mediaData.isClubShared()) {
                iconResId = R.drawable.thumbnail_icon_clubshare
                textResId = 0
            } else if (mediaData.isLocalOnly()) {
                iconResId = R.drawable.thumbnail_icon_device
                textResId = R.string.viewer_save_none
            } else {
                iconResId = 0
                textResId = 0
            }

            if (iconResId != 0) {
                viewClubSharedOrInDevice.visibility = View.VISIBLE
                viewClubSharedOrInDevice.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
            } else {
                viewClubSharedOrInDevice.visibility = View.GONE
            }
            if (textResId != 0) {
                viewClubSharedOrInDevice.setText(textResId)
            } else {
                viewClubSharedOrInDevice.text = ""
            }
        }

        if ((menuControl.currentView?.getEnabledVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
            || (menuControl.currentView?.getEnabledVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_DISABLED
        ) {
            btnMore.visibility = View.VISIBLE
            btnMore.isEnabled =
                (menuControl.currentView?.getEnabledVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED
        } else {
            btnMore.visibility = View.GONE
        }

        // The strip is shown only for VISIBLE_ENABLED. In every other case its animation is
        // cancelled and it is made invisible with alpha 0, so a later show starts from a known
        // state.
        if ((menuControl.currentView?.getPrimaryVisibility(mediaData) ?: Visibility.GONE) == Visibility.VISIBLE_ENABLED) {
            thumbnailListHeaderView.visibility = View.VISIBLE
            thumbnailListHeaderView.alpha = 1.0f
        } else {
            Animations.cancel(thumbnailListHeaderView, true)
            thumbnailListHeaderView.visibility = View.INVISIBLE
            thumbnailListHeaderView.alpha = 0.0f
        }

        menuControl.updateData(mediaData)

        // Runs after all visibility rules, so when offline the more and favorite buttons end up
        // disabled whatever those rules decided.
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            btnMore.isEnabled = false
            btnFavorite.isEnabled = false
            menuControl.currentView!!.setPopupChecked(false)
        }

        // Development builds show the item's source, ids, URIs and local and server flags in a
        // debug text view.
        if (AppConfig.isDev) {
            (findViewById<View>(R.id.tv_debug) as TextView).text =
                "Data source type : " + mediaData.getListType() + "\n" +
                    "Unique ID : " + mediaData.getUniqueId() + "\n" +
                    "Thumbnail uri : " + mediaData.getThumbnailUri() + "\n" +
                    "Download uri : " + mediaData.getDownloadUri() + "\n" +
                    "Server data : " + (if (mediaData.isOnServer()) "YES" else "NO") + "\n" +
                    "Local data : " + (if (!mediaData.isLocal()) "NO" else "YES")
        }
    }

    /**
     * Resolves both string resources and shows an action snackbar, which replaces any snackbar
     * already showing.
     */
    override fun showSnackbarForResult(
        messageTextResId: Int,
        buttonTextResId: Int,
        clickListener: SnackbarView.OnActionListener
    ) {
        val message = getString(messageTextResId)
        val buttonText = getString(buttonTextResId)
        showActionSnackbar(message, buttonText, clickListener)
    }

    /**
     * Finds the views, wires the pager and its listeners, tags the top buttons with menu ids and
     * builds the bottom menu. Both onCreate paths call this before they load or restore the
     * cursor, so every lateinit view exists by the time onMediaCursorLoaded runs.
     */
    open fun initViews(bundle: Bundle?) {
        mainContainer = findViewById(R.id.main_layout)

        AndroidUtil.setupWindow(window)

        controlCoverView = findViewById(R.id.fl_control_cover)
        previewImageView = findViewById(R.id.iv_preview)
        gradationView = controlCoverView.findViewById(R.id.fl_gradation_container)
        topMenuView = controlCoverView.findViewById(R.id.ll_top_button_container)
        btnFavorite = topMenuView.findViewById(R.id.cb_favorite)
        fileNameTextView = topMenuView.findViewById(R.id.tv_file_name)
        recyclerViewContainer = topMenuView.findViewById(R.id.ll_recycler_view_container)
        val detailInfoContainer: View = topMenuView.findViewById(R.id.fl_more_info)
        livePhotoView = detailInfoContainer.findViewById(R.id.iv_live_photo)
        detailViewContainer = findViewById(R.id.fl_detail_view_container)

        viewPager = findViewById(R.id.ll_main_view_pager)
        viewPagerAdapter = MediaPagerAdapter()
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // The first onPageScrolled call records the starting position, so neighbours can be
            // reset even before any onPageSelected has happened.
            var isFirstScroll = true
            var currentPosition = -1

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (isFirstScroll) {
                    isFirstScroll = false
                    currentPosition = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE. Once scrolling stops, the pages on each
                // side lose any zoom, so swiping back to them shows them unzoomed.
                if (state == 0) {
                    viewPagerAdapter.getPageView(currentPosition - 1)?.resetZoom(false)
                    viewPagerAdapter.getPageView(currentPosition + 1)?.resetZoom(false)
                }
            }

            // If the cursor has not loaded the item at this position, a request is made and the
            // callback finishes the selection later. Otherwise the item becomes current and
            // onMediaSelected updates the view at once.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                val cursor = presenter.retainData.activeMediaCursor
                if (cursor != null) {
                    val mediaData = cursor.getItem(position)
                    if (mediaData == null) {
                        cursor.requestItem(position, PageLoadCallback(presenter, position))
                    } else {
                        val indexedMediaData = IndexedMediaData(mediaData, position)
                        presenter.retainData.currentMediaData = indexedMediaData
                        presenter.viewRef.get()?.onMediaSelected(indexedMediaData)
                    }
                }
            }
        })
        viewPager.setCheckImageViewTouchNeedCallback(object : CheckImageViewTouchNeedCallback {
            // Reports whether the current page is blocking interaction. False is returned when
            // there is no current page.
            override fun isTouchNeeded(): Boolean = getCurrentPageView()?.isInteractionBlocked() ?: false
        })

        // Top buttons carry their menu item id in the tag
        val menuButtonClickListener = View.OnClickListener { view ->
            onMenuItemClicked(view.tag as Int)
        }

        btnBack = topMenuView.findViewById<View>(R.id.btn_back) as ImageView
        // Button tags are menu item ids: back is 34, favorite 11 and more 33. One shared listener
        // passes the tag to onMenuItemClicked.
        btnBack.tag = 34
        btnBack.setOnClickListener(menuButtonClickListener)

        viewClubSharedOrInDevice = topMenuView.findViewById(R.id.iv_club_shared_or_in_device)
        tvDuplicatedCount = topMenuView.findViewById<View>(R.id.tv_num_duplication) as TextView

        btnFavorite.tag = 11
        btnFavorite.setOnClickListener(menuButtonClickListener)

        btnMore = topMenuView.findViewById<View>(R.id.btn_more) as ImageView
        btnMore.tag = 33
        btnMore.setOnClickListener(menuButtonClickListener)

        // The gradation starts transparent. On the first layout a value animation from 0 to 1
        // drives its alpha, and the listener removes itself first so the fade-in runs only once.
        gradationView.alpha = 0.0f
        controlCoverView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                controlCoverView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val animator = Animations.animate(controlCoverView)
                animator.useHardwareLayer = true
                val from = AnimValue(0.0f)
                val to = AnimValue(1.0f)
                val updateListener = object : ValueAnimation.OnUpdateListener {
                    override fun onUpdate(start: AnimValue, current: AnimValue) {
                        gradationView.alpha = current.value
                    }
                }
                animator.add(
                    ValueAnimation(
                        null,
                        AnimValue(from),
                        AnimValue(to),
                        ValueAnimation.Type.ANIM_TYPE_VALUE,
                        animator.easingType,
                        updateListener
                    )
                )
                animator.start()
            }
        })

        // Tapping the live photo icon plays the current page, and does nothing when no page is
        // current.
        livePhotoView.setOnClickListener {
            getCurrentPageView()?.handleTapPlay()
        }

        thumbnailListHeaderView = ThumbnailListHeaderView(this)
        thumbnailListHeaderView.setOnItemClickedListener(ThumbnailClickHandler(this))

        val buttonContainer = controlCoverView.findViewById<View>(R.id.ll_bottom_button_container) as LinearLayout
        // Built from intentData.menuType, which is why onCreate must fill intentData before
        // calling this method.
        menuControl = MenuControl(buttonContainer, intentData.menuType, MenuClickHandler(this))

        // Without the entering animation, the popup is attached straight to the menu container.
        // With it, attachPopup is used instead.
        if (!intentData.enteringAnimation) {
            menuControl.currentView!!.popupOption.attachTo(menuControl.container)
        } else {
            menuControl.attachPopup()
        }
    }

    /**
     * A local video opens in the editor at once, marked as not downloaded. For a remote video, on
     * cellular a cached copy is looked for in the background: if one is found it is edited,
     * otherwise the user is asked before downloading. On Wi-Fi it downloads right away, offline
     * shows a toast, and any other network type does nothing.
     */
    fun editVideo(mediaData: MediaData) {
        if (!mediaData.isLocal()) {
            when (NetworkStatusManager.getInstance().getNetworkType()) {
                NetworkStatus.NetworkType.CELLULAR_3G,
                NetworkStatus.NetworkType.CELLULAR_LTE_OR_HIGHER -> {
                    val task = object : LifecycleAsyncTask<Void, Void, File>() {
                        override fun doInBackground(vararg voids: Void?): File? {
                            val fileData = mediaData.toFileData()
                            return FileDownloader.getInstance().getCachedFile(fileData)
                        }

                        override fun onPostExecute(cacheFile: File?) {
                            // The task can finish after the activity is gone, so the editor or
                            // dialog is opened only while the activity is still alive.
                            if (!isFinishingOrDestroyed()) {
                                if (cacheFile != null) {
                                    startVideoEdit(cacheFile.path, mediaData, true)
                                } else {
                                    // Ask before downloading over a cellular network
                                    val dialog = ConfirmDialog.buildTwoChoiceDialog(
                                        this@ImageVideoViewerActivity,
                                        getString(R.string.transfer_download_confirm_question),
                                        getString(R.string.transfer_download_warning_cellular_desc),
                                        getString(R.string.common_yes),
                                        getString(R.string.common_no),
                                        DialogInterface.OnClickListener { _, _ -> downloadAndEditVideo(mediaData) },
                                        null,
                                        null
                                    )
                                    dialog.setOnDismissListener { }
                                    DialogLifecycleManager.getOrCreateGroup(this@ImageVideoViewerActivity).addTask(dialog)
                                    dialog.showDialog()
                                }
                            }
                        }
                    }
                    task.executeParallel()
                    // The task is registered with this activity's task group after it starts,
                    // alongside the dialog it may show.
                    DialogLifecycleManager.getOrCreateGroup(this).addTask(task)
                }
                NetworkStatus.NetworkType.WIFI -> downloadAndEditVideo(mediaData)
                NetworkStatus.NetworkType.OFFLINE -> ToastUtil.show(R.string.error_server_99, 0)
                else -> {}
            }
        } else {
            val path = mediaData.getLocalFile().path
            startVideoEdit(path, mediaData, false)
        }
    }

    /**
     * Idempotent both ways. Registering while a listener exists does nothing, and unregistering
     * without one does nothing, so repeated resume and pause calls never double-register.
     */
    fun registerEventListener(register: Boolean) {
        if (register) {
            if (notificationListener == null) {
                val listener = object : TransferEventListener() {
                    override fun showMessage(message: String) {
                        ToastUtil.showText(message, 0)
                    }

                    override fun showActionMessage(startTime: Long, endTime: Long, message: String, action: String) {
                        // Action and dismissable messages are shown through showPopupThen with a
                        // transfer popup type, and end up as a plain snackbar with no title or
                        // button.
                        CollectionUtil.showPopupThen(this@ImageVideoViewerActivity, TransferType.FILE_UPLOAD, {
                            showSnackbar(null, message, null, null)
                        })
                    }

                    override fun showDismissableMessage(message: String, showSnackbar: Boolean) {
                        if (showSnackbar) {
                            CollectionUtil.showPopupThen(this@ImageVideoViewerActivity, TransferType.FILE_DOWNLOAD, {
                                showSnackbar(null, message, null, null)
                            })
                        } else {
                            ToastUtil.showText(message, 0)
                        }
                    }
                }
                notificationListener = listener
                LocalBroadcaster.getInstance(CloudApplication.getInstance()).register(listener, CollectionUtil.getTransferFilter())
            }
        } else if (notificationListener != null) {
            LocalBroadcaster.getInstance(CloudApplication.getInstance()).unregister(notificationListener!!)
            notificationListener = null
        }
    }

    /**
     * The strip is detached, bound to the new cursor and attached again, so it is never added
     * twice. The -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The pager then gets the cursor,
     * jumps to the index without animation, and the item is marked selected.
     */
    override fun onMediaCursorLoaded(mediaCursor: MediaCursor<*>, mediaData: MediaData, index: Int) {
        if (isFinishingOrDestroyed()) return

        recyclerViewContainer.removeView(thumbnailListHeaderView)
        thumbnailListHeaderView.bind(mediaCursor, index, mediaDao)
        recyclerViewContainer.addView(thumbnailListHeaderView, -1, -2)
        viewPagerAdapter.mediaCursor = mediaCursor
        viewPagerAdapter.notifyDataSetChanged()
        viewPager.setCurrentItem(index, false)
        onMediaSelected(IndexedMediaData(mediaData, index))
    }

    /**
     * Cancelling the loading dialog only cancels the download; the viewer stays open, unlike
     * openWith. A finished download opens the editor marked as downloaded.
     */
    fun downloadAndEditVideo(mediaData: MediaData) {
        showLoading(
            R.string.common_download_progress,
            true,
            DialogInterface.OnCancelListener { FileDownloader.getInstance().cancelTask() }
        )
        val fileData = mediaData.toFileData()
        FileDownloader.getInstance().download(fileData, object : FileDownloader.DownloadListener {
            override fun onFileReady(fileData: FileData?) {}

            override fun onError(errorCode: Int) {
                dismissLoadingDialog()
                when (errorCode) {
                    51205 -> ToastUtil.show(R.string.file_not_found_desc, 0)
                    100004 -> {}
                    101010 -> ToastUtil.show(R.string.common_device_storage_full_desc_and, 0)
                    else -> ToastUtil.show(R.string.file_download_fail_and, 1)
                }
            }

            override fun onFileDownloaded(file: File) {
                dismissLoadingDialog()
                startVideoEdit(file.path, mediaData, true)
            }

            override fun onSuccess() {}
        })
    }

    /**
     * Switches the bottom menu to the given type and redraws the top controls for the current
     * item.
     */
    fun changeMenuType(menuType: MenuType) {
        menuControl.showType(menuType)
        updateControls(getCurrentMediaData())
    }

    /**
     * Unlike checkStoragePermission, this always asks when permission is missing, whatever the
     * item. False means a request was made and the action will run from onGranted. On denial the
     * menu pops one level and a toast is shown.
     */
    fun checkStoragePermissionForEdit(onGrantedAction: () -> Unit): Boolean {
        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            requestAppPermissions(PermissionManager.storagePermissions, object : BaseActivity.PermissionCallback {
                override fun onGranted() {
                    onGrantedAction()
                }

                override fun onDenied() {
                    menuControl.goBack()
                    ToastUtil.show(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, 0)
                }
            })
            return false
        }
        return true
    }

    override fun showSnackbarWithAction(
        messageTextResId: Int,
        buttonTextResId: Int,
        clickListener: SnackbarView.OnActionListener
    ) {
        val message = getString(messageTextResId)
        val buttonText = getString(buttonTextResId)
        showActionSnackbar(message, buttonText, clickListener)
    }

    /**
     * Moves the pager and the strip to the item's index, shows its normalized file name and
     * favorite state, then redraws the controls. Setting the pager to the index it already shows
     * does nothing, so calls from onPageSelected do not loop.
     */
    override fun onMediaSelected(indexedMediaData: IndexedMediaData) {
        if (isFinishingOrDestroyed()) return

        viewPager.currentItem = indexedMediaData.index
        thumbnailListHeaderView.updateIndex(indexedMediaData.index)
        thumbnailListHeaderView.setActiveMediaDataIndex(indexedMediaData.index)
        thumbnailListHeaderView.scrollToProgress(indexedMediaData.index.toFloat())
        val mediaData = indexedMediaData.mediaData
        val fileName = mediaData.getFileName()
        if (fileName != null) {
            fileNameTextView.text = Normalizer.normalize(fileName, Normalizer.Form.NFC)
        }
        btnFavorite.isSelected = mediaData.isFavorite()
        updateControls(indexedMediaData.mediaData)
    }

    override fun onMenuTypeChanged(menuType: MenuType) {
        changeMenuType(menuType)
    }

    fun showActionSnackbar(message: String, buttonText: String, clickListener: SnackbarView.OnActionListener) {
        showSnackbar(null, message, buttonText, clickListener)
    }

    /**
     * When the activity is finishing, the snackbar is queued with PendingSnackbarManager instead
     * of shown. Otherwise any current snackbar is dismissed first so only one is held in popup.
     */
    override fun showSnackbar(
        title: String?,
        message: String,
        buttonText: String?,
        clickListener: SnackbarView.OnActionListener?
    ) {
        if (isFinishingOrDestroyed()) {
            PendingSnackbarManager.INSTANCE.enqueue(title, message, buttonText, clickListener)
            return
        }
        dismissSnackbar()
        popup = SnackbarView.make(
            this,
            mainContainer,
            title,
            message,
            buttonText,
            ToastUtil.getDefaultDuration().toLong(),
            clickListener,
            null
        )
    }

    /**
     * Items in a hidden folder use request code 1060 and all others use 1059. The code decides
     * which onActivityResult branch handles the edited video.
     */
    fun startVideoEdit(path: String, mediaData: MediaData, isDownloaded: Boolean) {
        if (mediaData.getListType() == DataSourceType.HIDDEN_FOLDER) {
            VideoEditActivity.start(this, path, mediaData, isDownloaded, 1060)
        } else {
            VideoEditActivity.start(this, path, mediaData, isDownloaded, 1059)
        }
    }

    /**
     * Returns false only when permission is missing and the current page's loaded item needs it.
     * Server actions need it for items not on the server, and local actions need it for local
     * items. For example, with permission missing, a server action on an item already on the
     * server returns true and runs without asking. No page or no loaded item also returns true.
     */
    fun checkStoragePermission(isServerAction: Boolean, onGrantedAction: () -> Unit): Boolean {
        var mediaData: MediaData? = null
        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            val pageView = getCurrentPageView()
            if (pageView != null) {
                mediaData = pageView.loadedMediaData
            }
            if (isServerAction && mediaData != null && !mediaData.isOnServer()
                || !isServerAction && mediaData != null && mediaData.isLocal()
            ) {
                requestAppPermissions(PermissionManager.storagePermissions, object : BaseActivity.PermissionCallback {
                    override fun onGranted() {
                        onGrantedAction()
                    }

                    override fun onDenied() {
                        menuControl.goBack()
                        ToastUtil.show(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, 0)
                    }
                })
                return false
            }
        }
        return true
    }

    /**
     * The cursor key comes from the intent passed in, but the preview key is read from
     * getIntent(). The preview also blocks touches until the first image load calls
     * hidePreviewImage. If the presenter cannot load the cursor, the viewer finishes.
     */
    fun handleLaunchIntent(intent: Intent) {
        val transferKey = intent.getStringExtra("extra_media_transfer_key")
        val initIndex = intent.getIntExtra("init_data_index", -1)
        val bitmap = MemoryCache.get(getIntent().getStringExtra("extra_key_preview_image")) as Bitmap?
        if (bitmap != null) {
            previewImageView.setImageBitmap(bitmap)
            // The preview only stands in until the first page is loaded
            previewImageView.setOnTouchListener { _, _ -> true }
        }
        if (!presenter.load(transferKey, initIndex)) {
            finish()
        }
    }

    /**
     * Shows the progress under progressKey before running the action, then pops one menu level and
     * refreshes the controls once the action returns.
     */
    fun runAfterDismiss(action: () -> Unit) {
        showBlocking(progressKey)
        action()
        menuControl.goBack()
        updateControls(getCurrentMediaData())
    }

    /**
     * Each list type starts the photo editor with its own request code, which onActivityResult
     * uses to choose how the result is handled. Any other list type only logs an error, and no
     * editor opens.
     */
    fun editPhoto(mediaData: MediaData) {
        when (mediaData.getListType()) {
            DataSourceType.FOLDER -> {
                EditPhotoActivity.start(this, 1054, mediaData)
                return
            }
            DataSourceType.HIDDEN_FOLDER -> {
                EditPhotoActivity.start(this, 1055, mediaData)
                return
            }
            DataSourceType.GALLERY -> {
                EditPhotoActivity.start(this, 1053, mediaData)
                return
            }
            DataSourceType.SHARED_FOLDER -> {
                EditPhotoActivity.start(this, 1056, mediaData)
                return
            }
            DataSourceType.SEARCH -> {
                EditPhotoActivity.start(this, 1057, mediaData)
                return
            }
            DataSourceType.FAVORITE -> {
                EditPhotoActivity.start(this, 1058, mediaData)
                return
            }
            else -> {}
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error(
                "ImageVideoViewerActivity",
                "Invalid data source type to edit : " + mediaData.getListType()
            )
        }
    }

    /**
     * Ignored once the activity is already finishing or destroyed, so repeated presenter calls do
     * not finish it twice.
     */
    override fun finishViewer() {
        if (isFinishingOrDestroyed()) return
        finish()
    }

    /** True when the item's screen nail is still held in memory from an earlier decode. */
    fun isScreenNailCached(mediaData: MediaData): Boolean =
        ImageCacheManager.getInstance().getCachedScreenNail(mediaData.toFileData(), null, false) != null

    /**
     * Pages are held in a SparseArray keyed by position through weak references, so getPageView
     * returns null for positions never made, destroyed or already collected.
     */
    inner class MediaPagerAdapter : PagerAdapter() {
        var mediaCursor: MediaCursor<*>? = null
        val activity: ImageVideoViewerActivity?
            get() = this@ImageVideoViewerActivity
        val pageViews = SparseArray<WeakReference<ImageViewerPageView>>()

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        fun getPageView(position: Int): ImageViewerPageView? {
            return AndroidUtil.deref(pageViews.get(position))
        }

        /**
         * Zero until onMediaCursorLoaded sets a cursor, so the pager shows no pages before then.
         */
        override fun getCount(): Int {
            return mediaCursor?.getCount() ?: 0
        }

        /**
         * The result is the item's current index in the cursor, or POSITION_NONE when the
         * item is gone. notifyDataSetChanged then moves surviving pages and destroys removed ones.
         */
        override fun getItemPosition(obj: Any): Int {
            // The index comes from the first element of the pair the cursor returns. For example,
            // after an earlier item is deleted, a page whose item moved from 5 to 4 reports 4. An
            // unbound page reports POSITION_NONE.
            val loadedMediaData = (obj as ImageViewerPageView).loadedMediaData
            if (loadedMediaData != null) {
                val dataPair = mediaCursor?.findPositionById(loadedMediaData.getUniqueId())
                if (dataPair != null) {
                    return (dataPair.first as Number).toInt()
                }
            }
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Each page fills the pager and is recorded by position. If the cursor already has the
         * item, the page is bound at once; if not, it is bound when the cursor's request callback
         * fires. The tag is set just before binding, so getCurrentPageView cannot find the page
         * until then.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val pageView = ImageViewerPageView(this@ImageVideoViewerActivity)
            val params: ViewGroup.LayoutParams = ViewPager.LayoutParams()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            container.addView(pageView, params)
            pageViews.put(position, WeakReference(pageView))

            pageView.setVideoStateListener(object : ImageViewerPageView.VideoStateListener {
                override fun onPlaybackStarted(trigger: ImageViewerPageView.PlayTrigger?) {
                    // Only playback started by a tap hides the controls; other start triggers
                    // leave them as they are.
                    if (trigger == ImageViewerPageView.PlayTrigger.TAP) {
                        hideControlsAnimated()
                    }
                }
            })
            pageView.setOnImageLoadedListener(object : ImageViewerPageView.ImageLoadedListener {
                // Every load removes the launch preview. When the current page's tag equals the
                // loaded id, tap-play is called on the page that fired this event.
                override fun onImageLoaded(id: Long) {
                    hidePreviewImage()
                    val currentPageView = getCurrentPageView()
                    if (currentPageView != null) {
                        val tag = currentPageView.tag
                        if (tag != null && tag == id) {
                            pageView.handleTapPlay()
                        }
                    }
                }
            })
            // Each finished gesture flips the controls, using the retained controlsVisible flag as
            // the current state.
            pageView.setOnGestureListener(object : ZoomableView.OnGestureListener {
                override fun onGestureEnded() {
                    if (imageVideoDataObject.controlsVisible) {
                        hideControlsAnimated()
                    } else {
                        showControlsAnimated()
                    }
                }
            })
            pageView.setOnBoundEventListener(object : ZoomableView.OnBoundEventListener {
                override fun onBoundEvent(
                    events: List<Pair<ZoomableView.Direction, Float>>?,
                    isEdgeReached: Boolean,
                    isFling: Boolean
                ) {
                    // Only the first event is used, and only when an edge was reached. Its value
                    // must exceed 0.005 to move: left goes to the previous page and right to the
                    // next. For example, 0.004 changes nothing.
                    if (isEdgeReached && events != null && events.size > 0) {
                        val edge = events[0].first
                        if (edge != null) {
                            // Swiping past an edge of a zoomed image moves to the neighbouring page
                            when (edge) {
                                ZoomableView.Direction.LEFT -> {
                                    if ((events[0].second as Number).toFloat() > 0.005f) {
                                        viewPager.setCurrentItem(viewPager.currentItem - 1, true)
                                    }
                                }
                                ZoomableView.Direction.RIGHT -> {
                                    if (viewPager.adapter != null && (events[0].second as Number).toFloat() > 0.005f) {
                                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
            })

            val cursor = mediaCursor
            if (cursor != null) {
                val mediaData = cursor.getItem(position)
                if (mediaData == null) {
                    cursor.requestItem(position, ItemCallback { loadedMediaData: MediaData?, _ ->
                        if (loadedMediaData != null) {
                            pageView.tag = loadedMediaData.getUniqueId()
                            // Images whose screen nail is already cached load it directly. Videos
                            // and uncached images show the thumbnail first and replace it with the
                            // screen nail.
                            pageView.setMediaData(
                                loadedMediaData,
                                if (isScreenNailCached(loadedMediaData) && loadedMediaData.getCategory() == MediaType.IMAGE)
                                    ImageViewerPageView.LoadMode.SCREEN_NAIL
                                else
                                    ImageViewerPageView.LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL,
                                false,
                                0L,
                                null,
                                false
                            )
                        }
                    })
                } else {
                    pageView.tag = mediaData.getUniqueId()
                    val loadMode = ImageViewerPageView.LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL
                    pageView.setMediaData(
                        mediaData,
                        if (isScreenNailCached(mediaData) && mediaData.getCategory() == MediaType.IMAGE)
                            ImageViewerPageView.LoadMode.SCREEN_NAIL
                        else
                            loadMode,
                        false,
                        0L,
                        null,
                        false
                    )
                }
            }
            return pageView
        }

        /**
         * Cancels the page's loads and clears it before removing it, then drops its entry so
         * getPageView no longer returns it for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val pageView = obj as ImageViewerPageView
            pageView.cancelLoads()
            pageView.clear()
            container.removeView(pageView)
            pageViews.remove(position)
        }
    }

    /**
     * Mutable holder for the launch extras. pageCode stays empty until onCreate copies the
     * intent's page code into it.
     */
    data class IntentData(
        var pageCode: String = "",
        var enteringAnimation: Boolean,
        var menuType: MenuType,
        var mediaIndex: Int
    )
}
