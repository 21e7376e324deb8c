/*
 * Shows keyword search results in a FileSearchResultFragment, either as a folder search or as a
 * file search filtered by media type. The companion start methods write intent extras, and
 * onCreate copies them into the fragment's arguments. Opening a file or an unzipped result goes to
 * FolderContentActivity, but only while the app is in the foreground. A transfer broadcast
 * receiver is registered in onResume and removed in onPause; it sends messages to the fragment,
 * sometimes after a popup. On back press, the fragment may intercept it first, and selection mode
 * is exited before the screen closes.
 */
package com.skt.prod.cloud.activities.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.cloud.launch.CloudLaunchManager
import app.ui.popup.PopupType
import app.base.activity.SelectionMode
import app.base.activity.ToolbarBaseActivity
import app.ui.base.list.BaseFragment
import app.notification.SnackbarReceiver
import app.cloud.selection.FileActionListener
import app.cloud.selection.FileSupplier
import app.browse.main.SelectionBackHandler
import app.callback.Callback
import app.search.MediaType
import app.search.FileSearchResultFragment
import e.a.a.b.a.support.BroadcastManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.UnzipFileData
import app.common.CollectionUtil

class FileSearchActivity : ToolbarBaseActivity(), FileSupplier, FileActionListener {

    /**
     * Non-null only between onResume and onPause.
     */
    private var searchCallback: SearchCallback? = null
    /**
     * Stays null if onCreate finishes early, in which case back press falls straight through to
     * super.
     */
    private var searchFragment: FileSearchResultFragment? = null

    override fun getSelectedFiles(): ArrayList<FileData>? {
        return null
    }

    enum class SearchTarget {
        FOLDER, FILE
    }

    companion object {

        /**
         * Folder search puts no file type in the intent; its bottom-in animation is reversed in
         * finish.
         */
        fun start(activity: Activity, searchKeywordModel: SearchActivity.SearchKeywordModel, pageCd: String) {
            val intent = Intent(activity, FileSearchActivity::class.java)
            intent.putExtra("extra_search_target", SearchTarget.FOLDER)
            intent.putExtra("extra_keyword_model", searchKeywordModel)
            intent.putExtra("extra_page_cd", pageCd)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out)
        }

        /**
         * fileType may be null, which onCreate accepts only when the query is non-empty.
         */
        fun startFileSearch(activity: Activity, fileType: MediaType?, searchKeywordModel: SearchActivity.SearchKeywordModel, pageCd: String) {
            val intent = Intent(activity, FileSearchActivity::class.java)
            intent.putExtra("extra_search_target", SearchTarget.FILE)
            intent.putExtra("extra_keyword_model", searchKeywordModel)
            intent.putExtra("extra_search_file_type", fileType)
            intent.putExtra("extra_page_cd", pageCd)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out)
        }

    }


    /**
     * 파일 콘텐츠 보기 화면 호출.
     */
    override fun onFileAction(item: FileData) {
        openFolderContent(item)
    }

    override fun onUnzipped(unzipFileData: UnzipFileData) {
        openFolderContent(unzipFileData)
    }

    private fun openFolderContent(data: FileData) {
        val folderId = data.folderId
        val name = data.fileName

        // For example, a result in the root folder is titled with the generic folder string, while
        // any other result uses its own file name.
        val title = when (folderId) {
            (CloudPreferenceManager.getInstance() as CloudPreferenceManager).rootFolderId -> getString(R.string.common_folder)
            else -> name
        }

        val modifiedTime = -1L

        val launchManager = CloudLaunchManager.getInstance()
        // When the app is not in the foreground, nothing is opened.
        if (launchManager.isForeground) {
            // Only unzipped results carry zip data; a plain FileData passes null.
            val zipData = (data as? UnzipFileData)?.unzipData
            FolderContentActivity.startFolder(this, folderId, title, modifiedTime, zipData)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_bottom_out)
    }

    /**
     * Idempotent: registering twice keeps one receiver, and unregistering with none registered
     * does nothing.
     */
    private fun registerSearchCallback(register: Boolean) {
        if (register) {
            if (searchCallback == null) {
                searchCallback = SearchCallback()

                val manager = BroadcastManager.getInstance(CloudApplication.getInstance())
                manager.registerReceiver(searchCallback, CollectionUtil.getTransferFilter())
            }

        } else {
            if (searchCallback != null) {
                val manager = BroadcastManager.getInstance(CloudApplication.getInstance())
                manager.unregisterReceiver(searchCallback)

                searchCallback = null
            }
        }
    }

    internal inner class SearchCallback : SnackbarReceiver() {

        /**
         * Null when the fragment is absent or is not a Callback; the safe calls below then drop
         * the message.
         */
        override val snackbar: Callback? get() {
            return searchFragment as? Callback
        }

        override fun showDismissableMessage(message: String, dismissable: Boolean) {
            // A dismissable message first shows the download popup and then the message; otherwise
            // it goes straight to the snackbar.
            if (dismissable) {
                CollectionUtil.showPopupThen(this@FileSearchActivity, PopupType.FILE_DOWNLOAD) { showMessage(message, dismissable) }

            } else {
                // 팝업은 없다면 스낵바로 처리
                snackbar?.onDismissableMessage(message)
            }
        }

        override fun showActionMessage(requestId: Long, itemCount: Long, message: String, action: String) {
            // Shows the upload popup, then falls back to the base receiver's action message.
            CollectionUtil.showPopupThen(this@FileSearchActivity, PopupType.FILE_UPLOAD) { super.showActionMessage(requestId, itemCount, message, action) }
        }

        private fun showMessage(message: String, dismissable: Boolean) {
            snackbar?.onDismissableMessage(message)
        }

    }

    public override fun onPause() {
        registerSearchCallback(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        registerSearchCallback(true)
    }

    override fun onBackPressed() {
        var handled = false

        if (searchFragment != null) {
            // If the fragment intercepts back, nothing more happens; in selection mode, the shadow
            // header gets the next chance, and if it declines, selection mode drops to NORMAL;
            // both paths keep the screen open.
            if (!(searchFragment!!.handleBackInterceptor())) {
                if (searchFragment!!.selectionMode === SelectionMode.SELECTION) {
                    if (!searchFragment!!.getShadowHeader(false).handleBack()) {
                        searchFragment!!.selectionMode = SelectionMode.NORMAL
                    }

                    handled = true

                }

            } else {
                handled = true
            }
        }

        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        if (intent == null) {
            finish()
            return
        }

        SearchActivity.SearchKeywordModel.createEmpty()

        // target and model use hard casts, so both extras must be present; fileType uses a safe
        // cast and may be null.
        val target = intent.getSerializableExtra("extra_search_target") as SearchTarget
        val model = intent.getSerializableExtra("extra_keyword_model") as SearchActivity.SearchKeywordModel
        val fileType = intent.getSerializableExtra("extra_search_file_type") as? MediaType
        val pageCd: String = intent.getStringExtra("extra_page_cd")

        // && binds before ||: a FOLDER search with an empty query closes, but a FILE search with
        // an empty query and a file type still runs as a type-only search.
        if (target === SearchTarget.FOLDER && model.isQueryEmpty || target === SearchTarget.FILE && model.isQueryEmpty && fileType == null) {
            finish()
            return
        }

        val actionBar = actionBar
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white))
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7))

        // 검색결과 Fragment
        searchFragment = FileSearchResultFragment()

        // These keys must match what FileSearchResultFragment reads from its arguments.
        val args = Bundle()
        args.putString("arg_page_code", pageCd)
        args.putSerializable("arg_search_keyword_MODEL", model)
        args.putSerializable("arg_search_target", target)
        args.putSerializable("arg_search_file_type", fileType)
        searchFragment!!.arguments = args

        val contentFragment = searchFragment

        if (contentFragment != null) {
            contentFragment.readyListener = object : BaseFragment.ReadyListener {
                override fun onReady() {
                    // Null 처리
                    contentFragment.readyListener = null

                    contentFragment.setMenuVisibility(true)
                    contentFragment.setUserVisibleHint(true)
                }
            }

            // Places the fragment in the base content container.
            CollectionUtil.replaceFragment(this, contentFragment, R.id.fl_activity_base_app_compat_content)
        }

        removeActionBarBottomLine()
    }

}
