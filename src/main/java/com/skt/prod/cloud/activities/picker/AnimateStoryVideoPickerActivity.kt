/*
 * Lets a signed-in user pick a server video for an animated story. onCreate stops early when there
 * is no user number; otherwise it runs init at once if storage permission is held, or hands init
 * to AnimatePickerCallbacks with the permission request. init sets up the toolbar, shows
 * ServerVideoFragment, then gives that fragment a MediaDownloadPresenter whose navigator is an
 * AnimatePickerHolder. The order in init matters, because fragment is only assigned inside
 * showUnsupportedFragment.
 */
package com.skt.prod.cloud.activities.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.db.provider.MediaFileDaoFactory
import app.cloud.dao.MediaDao
import app.di.activities.AppComponent
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.story.download.FileDownloader
import app.permission2.PermissionManager
import app.base.activity.ToolbarBaseActivity
import app.ui.base.list.BaseFragment
import app.picker.AnimatePickerCallbacks
import app.picker.AnimatePickerHolder
import album.folder.picker.ServerVideoFragment
import app.ui.network.MediaDownloadPresenter
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import unnamed.AnimateStoryPickerClickListener

class AnimateStoryVideoPickerActivity : ToolbarBaseActivity() {

    lateinit var authManager: AuthManager
    lateinit var mediaDAO: MediaDao

    /**
     * Assigned in showUnsupportedFragment, so reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: ServerVideoFragment
    /**
     * Starts disabled in setupActionBar and is kept for later enabling.
     */
    lateinit var completeButton: View

    companion object {
        @JvmStatic
        fun start(context: Activity) = context.startActivity(Intent(context, AnimateStoryVideoPickerActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A hard cast, so it throws ClassCastException if the application's preferences object is
        // not an AppComponent.
        val appPreference = CloudApplication.getInstance().preferences as AppComponent
        authManager = appPreference.stateProvider.get()
        mediaDAO = MediaFileDaoFactory.provideMediaFileDao(appPreference.contextModule)

        // Without a user number the picker cannot work, so it relaunches the app and closes before
        // any UI is built.
        if (!(authManager as CloudAuthManager).hasUserNo()) {
            // 처리할 수 없는 상황이므로 앱실행
            Utilities.launchApp()
            finish()
            return
        }

        // Deferred as a lambda so the same setup can run now or after the permission result.
        val init = {
            setupActionBar()
            showUnsupportedFragment()

            val presenter = MediaDownloadPresenter(mediaDAO, FileDownloader.getInstance())
            val navigator = AnimatePickerHolder(this)

            presenter.navigator = navigator
            fragment.presenter = presenter
        }

        // 저장소 권한 체크
        if (PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
            // 권한있으면 바로 처리
            init()
        } else {
            // 권한 없으면 요청
            requestAppPermissions(PermissionManager.storagePermissions, AnimatePickerCallbacks(this, init))
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1001 is handled here: RESULT_OK closes the picker, and any other
        // result for that code is ignored.
        when (requestCode) {
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Logs the back tap under this screen's stat name before the default back handling closes the
     * activity.
     */
    override fun onBackPressed() {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(screenName, "back", "tap")
        super.onBackPressed()
    }

    override fun getScreenName(): String {
        return "story.addgif.picker"
    }

    private fun setupActionBar() {
        val bar = actionBar
        bar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white))
        bar.setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc))
        bar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.orange))
        // The close button and the next button share AnimateStoryPickerClickListener, told apart
        // by its first argument (0 here, 1 below).
        bar.setLeftImageButton(R.drawable.icon_42_close_white_selector, AnimateStoryPickerClickListener(0, this))

        // 선택 전까지 완료 버튼 비활성화
        completeButton = bar.addTextButtonWithText(getString(R.string.common_next), AnimateStoryPickerClickListener(1, this))
        completeButton.isEnabled = false
    }

    private fun showUnsupportedFragment() {
        // Built from three message string resources plus this screen's stat name.
        fragment = ServerVideoFragment.newInstance(
                R.string.viewer_video_unsupport,
                R.string.story_unsupport_video_desc_and,
                R.string.picker_limit_movie_1_desc_and,
                screenName
        )

        fragment.readyListener = object : BaseFragment.ReadyListener {
            override fun onReady() {
                // The listener clears itself, so the forced visibility below runs only on the
                // first ready call.
                fragment.readyListener = null

                // 강제 Ready
                fragment.setMenuVisibility(true)
                fragment.setUserVisibleHint(true)
            }
        }

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fl_activity_base_app_compat_content, fragment)
            // Allows state loss, so the commit does not throw if it runs after state was saved.
            commitAllowingStateLoss()
        }
    }

}
