/*
 * Builds the story viewer screen and keeps its chrome (the header and the gradation overlay) in
 * step with taps and with the presenter. onCreate inflates the layout, fills the lateinit view
 * fields and wires the back button, the content-tap toggle and the bottom OptionMenu, so the view
 * helpers below only work after it has run. The isChromeVisible flag is shared by showLoading,
 * hideChrome and toggleChrome, and decides whether a tap shows or hides the chrome. Play tracking,
 * saving and deleting all cast the presenter to StoryPresenter and read its feed. Saving begins in
 * showError, which opens a folder picker, and continues in onActivityResult when request code 1006
 * comes back.
 */
package app.story.viewer.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.lib.stat.StatManager

import app.anim.AnimManager
import e.a.a.a.c.j0.easing.Easing
import app.base.activity.BaseActivity
import app.base.activity.ToolbarBaseActivity
import app.media.tile.OptionMenu
import app.media.tile.OptionType
import app.network.NetworkStatusManager
import app.share.apps.FileShareDialog
import app.story.animation.BaseView
import app.story.animation.MvpPresenter
import app.story.model.CreationKind
import app.story.tracking.PlayStatTracker
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util.MediaTransferUtil
import app.util.Utilities
import app.util2.Logger
import app.util3.TaskRegistry
import org.jetbrains.anko.doAsync
import ui.snackbar.SnackBar

/**
 * Base screen for story viewers.
 *
 * Provides a header with a title and a back button, a gradation overlay, a content area whose
 * taps toggle the header and overlay, and a bottom option menu that forwards the selected item
 * to the presenter.
 *
 * @param P presenter type; it is released when the activity is destroyed.
 */
abstract class BaseStoryViewerActivity<P : MvpPresenter<out BaseView>> : ToolbarBaseActivity(), BaseView {
    /**
     * Every use checks for null first. The lifecycle, save and delete paths cast it to
     * StoryPresenter, so any other presenter type throws ClassCastException there.
     */
    var presenter: P? = null

    private lateinit var root: ViewGroup
    lateinit var gradationView: View
    private lateinit var actionbarContainer: ViewGroup
    private lateinit var contentRoot: ViewGroup
    private lateinit var bottomMenuContainer: LinearLayout
    lateinit var bottomMenuViewController: OptionMenu
    private lateinit var titleView: TextView
    private lateinit var leftActionButton: ImageButton

    /**
     * Starts true. showLoading sets it to true and hideChrome sets it to false, even when no fade
     * actually runs.
     */
    private var isChromeVisible = true
    /**
     * Starts as NONE and is not reassigned anywhere in this class.
     */
    override var creationType: CreationType = CreationType.NONE

    /** Whether the shown story is broken; decides which delete event is logged. */
    abstract fun isBroken(): Boolean

    /** The option set of the bottom menu for this kind of story. */
    abstract fun getOptionType(): OptionType?


    // --- Activity lifecycle.

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideActionBar()

        // The layout is inflated without a parent and with attachToRoot false;
        // addContentViewDefault attaches it on the next line.
        root = layoutInflater.inflate(R.layout.activity_story_viewer, null, false) as ViewGroup
        addContentViewDefault(root)

        contentRoot = root.findViewById(R.id.content_container)
        gradationView = root.findViewById(R.id.fl_gradation_container)

        actionbarContainer = root.findViewById(R.id.header_container)

        // Tapping the content area toggles the header and the gradation overlay.
        contentRoot.setOnClickListener { toggleChrome() }

        bottomMenuContainer = root.findViewById(R.id.ll_bottom_button_container)
        titleView = root.findViewById(R.id.tv_header_title)

        leftActionButton = root.findViewById(R.id.btn_header_left)
        // Logs the back tap before finish(), so the event is sent while the activity is still
        // running.
        leftActionButton.setOnClickListener {
            (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(getScreenName(), "back", "tap")
            finish()
        }

        // Bottom option menu: each selection is logged, the chrome is shown again and the item
        // is passed on to the presenter.
        bottomMenuViewController = OptionMenu(bottomMenuContainer, getOptionType(), object : OptionMenu.ItemIdListener {
            // Ids without a branch log nothing but still reach showLoading and setPosition. For id
            // 6 the event name depends on isBroken(), read at the moment of the tap.
            override fun onIdClick(itemId: Int) {
                when (itemId) {
                    1 -> (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(this@BaseStoryViewerActivity.getScreenName(), "share", "tap")
                    38 -> (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(this@BaseStoryViewerActivity.getScreenName(), "edit", "tap")
                    6 -> if (this@BaseStoryViewerActivity.isBroken()) {
                        (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(this@BaseStoryViewerActivity.getScreenName(), "delete.broken", "tap")
                    } else {
                        (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(this@BaseStoryViewerActivity.getScreenName(), "delete.card", "tap")
                    }
                    24 -> (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(this@BaseStoryViewerActivity.getScreenName(), "upload", "tap")
                }

                // The header and gradation come back before the presenter gets the id, even if
                // they were hidden when the menu was used.
                showLoading()
                presenter?.setPosition(itemId)
            }
        })

        // The enabled state is the inverse of NetworkStatusManager's isSupported and is read only
        // once, here.
        bottomMenuViewController.currentView.popupOption.setItemsEnabled(!NetworkStatusManager.getInstance().isSupported)

        // Makes the chrome visible at start. If the gradation is already VISIBLE at alpha 1,
        // showLoading only sets the flag.
        showLoading()

        Utilities.enableTransparentStatusBar(window)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter?.onFinished()
    }

    /**
     * Together with onResume this brackets one play session. endPlay runs only when a presenter is
     * set.
     */
    override fun onPause() {
        super.onPause()

        val currentPresenter = presenter
        if (currentPresenter != null) {
            // The cast throws ClassCastException unless the presenter is a StoryPresenter.
            // Play tracking stops only when a presenter is set.
            currentPresenter as StoryPresenter<*, *>
            PlayStatTracker.logger.endPlay()
        }
    }

    override fun onResume() {
        super.onResume()

        val currentPresenter = presenter
        if (currentPresenter != null) {
            // When the feed is null, no tracking starts for this resume.
            val property = (currentPresenter as StoryPresenter<*, *>).feed
            if (property != null) {
                PlayStatTracker.logger.startPlay(property)
                // A MOVIE story gets startPlay but no logDisplay; every other kind gets both.
                if (property.creationKind() != CreationKind.MOVIE) {
                    PlayStatTracker.logger.logDisplay(property)
                }
            }
        }
    }

    // --- BaseView overrides (chrome / messages / dialogs).

    override fun showLoading() {
        bottomMenuViewController.attachPopup()

        actionbarContainer.visibility = View.VISIBLE

        // Returns early so that a fully shown overlay does not restart its fade-in.
        if (gradationView.visibility == View.VISIBLE && gradationView.alpha == 1.0F) {
            isChromeVisible = true
            return
        }

        gradationView.visibility = View.VISIBLE

        AnimManager.finishView(gradationView, true)

        // The current alpha is passed as the start value. For example, a fade-out stopped at 0.4
        // is raised from 0.4 to 1.0 over 250 ms, linearly, instead of jumping.
        val tween = AnimManager.animateView(gradationView)
        tween.setDuration(250L)
        tween.applyOnEnd = true
        tween.alphaTo(gradationView.alpha, 1.0F)
        tween.setEase(Easing.LINEAR)
        tween.start()

        isChromeVisible = true
    }

    override fun showError() {
        // Opens the folder picker with request code 1006; the result returns to onActivityResult,
        // which starts the save.
        FilePickerActivity.startPickerForResultWithPage(this@BaseStoryViewerActivity, null, null, false, 1006, "story.directory")
    }

    override fun showSaveFailed(errorCode: Int) {
        // Code 51101 and the four listed 68x05 codes each get their own message. Any other code,
        // including 0, falls back to the generic save-failure text.
        when (errorCode) {
            51101 -> CloudToast.showResource(R.string.error_server_51101, Toast.LENGTH_SHORT)
            68105, 68205, 68305, 68405 -> CloudToast.showResource(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
            else -> CloudToast.showResource(R.string.common_save_fail_desc, Toast.LENGTH_SHORT)
        }
    }

    override fun showServerError() {
        CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
    }

    override fun showDeleteFailed() {
        CloudToast.showResource(R.string.delete_fail_desc, Toast.LENGTH_SHORT)
    }

    override fun showOfflineMessage() {
        CloudToast.showResource(R.string.viewer_offline, Toast.LENGTH_SHORT)
    }

    override fun getViewIntent(): Intent {
        return intent
    }

    override fun showBlocking() {
        showBlocking(this)
    }

    override fun hideBlocking() {
        dismissBlocking(this)
    }

    override fun showProgress(folderId: Long, fileId: Long, folderName: String?) {
        val appContext = CloudApplication.getInstance().applicationContext

        // Order of checks: a non-empty folderName wins, then a folderId equal to the root folder
        // id, and only after those the generic upload text.
        val messageFormat = if (!folderName.isNullOrEmpty()) {
            appContext.getString(R.string.upload_complete_save_folder_format_desc_and, folderName)
        } else if (folderId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId) {
            appContext.getString(R.string.upload_complete_save_folder_desc_and)
        } else {
            appContext.getString(R.string.transfer_upload_complete_desc)
        }

        // The text before the first apostrophe becomes the bold part, and the rest, apostrophe
        // included, is the plain part. For example, "Docs' saved" gives bold "Docs" and plain "'
        // saved". With no apostrophe the bold part is empty.
        val boldEndIndex = messageFormat.indexOf('\'')
        val boldMessage: String
        val message: String

        if (boldEndIndex >= 0) {
            boldMessage = messageFormat.substring(0, boldEndIndex)
            message = messageFormat.substring(boldEndIndex)
        } else {
            boldMessage = ""
            message = messageFormat
        }

        onItemAction(boldMessage, message, appContext.getString(R.string.common_open_save), object : SnackBar.OnActionListener {
            override fun onAction(activity: BaseActivity) {
                (CloudApplication.getInstance().getStatManager() as StatManager).logEvent(getScreenName(), "snackbar.uploadsite", "tap", null, null)
                dismissSnackbar()

                // The snackbar action can fire while the activity is finishing, so navigation is
                // skipped in that case.
                if (!isFinishingOrDestroyed) {
                    // The root folder is opened under the common folder title. Any other folder
                    // passes folderName as given, which may be null.
                    FolderContentActivity.startFolder(this@BaseStoryViewerActivity, folderId, if (folderId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId) getString(R.string.common_folder) else folderName, fileId, null)
                }
            }
        })
    }

    // --- Request handling.

    /**
     * Saves the story into the folder chosen in the file picker.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the picker request started by showError is handled here; any other request code
        // goes to the superclass.
        when (requestCode) {
            1006 -> {
                // A cancelled or failed pick ends the flow; the warning is written only when WARN
                // logging is enabled.
                if (resultCode != RESULT_OK) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("BaseStoryViewerActivity", "onActivityResult(), result code is not ok [$resultCode]")
                    }
                    return
                }

                val currentPresenter = presenter
                if (currentPresenter != null) {
                    val storyPresenter = currentPresenter as StoryPresenter<*, *>

                    // The picker returns a key for a folder stack held by MediaTransferUtil, and
                    // the last entry is the chosen folder. A missing or empty stack leaves
                    // folderData null, so the save goes to the root folder.
                    val folderStack = MediaTransferUtil.takeTemporary(data?.getStringExtra("extra_folder_stack_key")) as ArrayList<*>?
                    val folderData = if (!folderStack.isNullOrEmpty()) folderStack.last() as FileData else null

                    // Any earlier load task is cancelled before a new one is created; loadTask is
                    // reassigned only if a view is still available.
                    storyPresenter.loadTask?.cancel(true)

                    if (storyPresenter.feed != null) {
                        val folderId = folderData?.folderId ?: (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId
                        val originalFileName = folderData?.fileName
                        val property = storyPresenter.feed!!

                        PlayStatTracker.logger.logSave(property)

                        // When the presenter's view reference is gone, nothing is logged after
                        // logSave and no task starts.
                        val view = storyPresenter.viewRef.get() as BaseView?
                        if (view != null) {
                            // The cancelable blocking dialog comes up before the task starts;
                            // cancelling it runs CancelTaskAction.
                            view.runOnFinish(CancelTaskAction(storyPresenter, property, folderId, originalFileName ?: ""))
                            // A missing file name is passed as an empty string to both the cancel
                            // action and the task, so both receive the same arguments.
                            val task = LoadStoryTask(view, storyPresenter, property, folderId, originalFileName ?: "")
                            task.executeParallel()
                            storyPresenter.loadTask = task
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Asks for confirmation, then deletes the story in the background. */
    override fun confirmDelete() {
        // The dialog is added to this activity's task group before it is shown.
        val group = TaskRegistry.getOrCreateGroup(this)

        val confirmDialog = CloudDialog.showTwoChoiceResDialog(this, R.string.delete_question, R.string.story_delete_desc, R.string.common_yes, R.string.common_no, object : DialogInterface.OnClickListener {
            // The delete runs only when a presenter is set and its feed is non-null; otherwise the
            // click does nothing.
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val currentPresenter = presenter
                if (currentPresenter != null) {
                    val storyPresenter = currentPresenter as StoryPresenter<*, *>
                    val property = storyPresenter.feed
                    if (property != null) {
                        PlayStatTracker.logger.logDelete(property)
                        val view = storyPresenter.viewRef.get() as BaseView?
                        view?.showBlocking()
                        // The delete work runs as a StoryLoadAction through the presenter's
                        // doAsync, after the blocking dialog is shown.
                        storyPresenter.doAsync(task = StoryLoadAction(property, storyPresenter))
                    }
                }
            }
        }, null)

        group.addTask(confirmDialog)
        confirmDialog.showDialog()
    }

    /**
     * Shows a cancelable blocking dialog; cancelling it runs [action].
     */
    override fun runOnFinish(action: (() -> Unit)?) {
        // With a null action, cancelling only closes the dialog.
        showBlockingDialogInternal(true, true, DialogInterface.OnCancelListener { action?.invoke() }, this)
    }

    /**
     * Opens the share dialog for [property] unless the activity is going away.
     */
    override fun bindProperty(property: BaseProperty) {

        // The share dialog is not shown once the activity is finishing or destroyed.
        if (!isFinishingOrDestroyed) {
            val selection = FileShareDialog(this)
            // The selection holds only this one property.
            selection.selection.items.addAll(arrayListOf(property))
            selection.show()
        }
    }

    // --- Header and content attachment.

    open fun setHeaderTitle(title: String) {
        titleView.text = title
    }

    /**
     * Adds the supplied [view] to the content area with the given [params].
     */
    fun addToContentRoot(view: View, params: FrameLayout.LayoutParams) {
        // The params are set before addView, so the view is measured with them inside the
        // FrameLayout content area.
        view.layoutParams = params
        contentRoot.addView(view)
    }

    open fun bringContentToFront() {
        // Puts the content container above the header and the other overlays.
        if (root.indexOfChild(contentRoot) == 0) {
            root.bringChildToFront(contentRoot)
        }
    }

    /**
     * Reverses bringContentToFront. Example: children [header, content, gradation] become
     * [content, header, gradation], so the overlays keep their order and the content returns to
     * index 0.
     */
    open fun bringOverlaysToFront() {
        // When the content is already at the bottom, nothing moves.
        if (root.indexOfChild(contentRoot) == 0) {
            return
        }

        val overlays = (0 until root.childCount).map(root::getChildAt).filter { it != contentRoot }


        for (view in overlays) {
            root.bringChildToFront(view)
        }
    }

    // --- Chrome visibility / gradation animation.

    /**
     * Hides the header and fades out the gradation overlay.
     */
    open fun hideChrome() {
        // The popup is closed first, so no menu stays open above hidden chrome.
        bottomMenuViewController.currentView.popupOption.dismiss()

        // INVISIBLE keeps the header's layout space, so the content does not shift when the header
        // is shown again.
        actionbarContainer.visibility = View.INVISIBLE

        // No fade runs when the overlay is already invisible or fully transparent.
        if (gradationView.visibility != View.INVISIBLE && gradationView.alpha != 0.0F) {
            AnimManager.finishView(gradationView, true)

            val tween = AnimManager.animateView(gradationView)
            tween.setDuration(250L)
            tween.alphaTo(gradationView.alpha, 0.0F)
            tween.setEase(Easing.LINEAR)
            tween.applyOnEnd = true
            // GradationHideListener sets the overlay to INVISIBLE once the fade reaches 0, so the
            // transparent overlay stops being drawn.
            tween.endListener = GradationHideListener(this)
            tween.start()
        }

        isChromeVisible = false
    }

    /**
     * Called on each tap of the content area; it flips between hideChrome and showLoading
     * according to isChromeVisible.
     */
    fun toggleChrome() {
        if (isChromeVisible) {
            hideChrome()
        } else {
            showLoading()
        }
    }

    // --- BaseView calls made by the presenters and story tasks.

    /** A story task has finished: its blocking dialog is closed. */
    override fun onReady() {
        hideBlocking()
    }

    override fun hideLoading() {
        // The counterpart of showLoading: it hides the header and fades the overlay out.
        hideChrome()
    }

    override fun showEmpty() {
        // Shows the same blocking dialog as showBlocking.
        showBlocking()
    }

    override fun onOffline() {
        showOfflineMessage()
    }

    /** A delete that failed. */
    override fun onBack() {
        showDeleteFailed()
    }

    /**
     * Returns the same intent as getViewIntent.
     */
    override val launchIntent: Intent
        get() = intent

    /** The bottom menu's option set (STORY when the screen names none). */
    override val menuOptionType: OptionType
        get() = getOptionType() ?: OptionType.STORY
}
