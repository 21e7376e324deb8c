package com.skt.prod.cloud.activities.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.db.provider.MediaFileDaoFactory
import app.cloud.dao.MediaDao
import app.di.activities.AppComponent
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.story.download.FileDownloader
import app.cloud.launch.CloudLaunchManager
import app.permission2.PermissionManager
import app.base.activity.ToolbarBaseActivity
import app.base.activity.BaseActivity.PermissionCallback
import app.picker.GalleryDismissCallback as ExternalGalleryDismissCallback
import app.picker.GalleryBackClickListener as ExternalGalleryPickerClickListener
import album.folder.picker.PickerTabsFragment
import app.ui.network.ExternalPickerPresenter
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.setting.verification.ExternalSecondStepVerificationIdentifyActivity
import com.skt.prod.cloud.application.CloudApplication
import security.verification.SecondStepVerification

class ExternalGalleryPickerActivity : ToolbarBaseActivity() {

    private lateinit var authManager: AuthManager
    private lateinit var mediaDAO: MediaDao
    private lateinit var tabFragment: PickerTabsFragment

    override fun getScreenName(): String? {
        // tabFragment is assigned only in onCreate after the user-number check. Calling this
        // earlier, or after that early finish, throws UninitializedPropertyAccessException.
        // Its stat name is null until the pager has made its pages (onStart asks before that).
        return tabFragment.statName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appPreference = CloudApplication.getInstance().preferences as AppComponent
        authManager = appPreference.stateProvider.get()
        mediaDAO = MediaFileDaoFactory.provideMediaFileDao(appPreference.contextModule)

        if (!(authManager as CloudAuthManager).hasUserNo()) {
            // 처리할 수 없는 상황이므로 앱실행
            Utilities.launchApp()
            finish()
            return
        }

        val pickerMode = when (intent.resolveType(this)) {
            "image/*" -> modeImage()
            "video/*" -> modeVideo()
            "*/*" -> modeOther()

            "vnd.android.cursor.dir/image" -> modeImage()
            "vnd.android.cursor.dir/video" -> modeVideo()

            // 기본값 처리
            else -> modeOther()
        }

        removeActionBarBottomLine()

        actionBar.run {
            setBackgroundColors(ContextCompat.getColor(this@ExternalGalleryPickerActivity, R.color.orange))
            setTitleTextColor(ContextCompat.getColor(this@ExternalGalleryPickerActivity, R.color.white))

            setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc))
            setLeftImageButton(R.drawable.icon_42_close_white_selector, ExternalGalleryPickerClickListener(this@ExternalGalleryPickerActivity))
            clearButtons()
        }

        tabFragment = PickerTabsFragment.Factory.create()
        tabFragment.readyListener = ExternalGalleryDismissCallback(tabFragment)

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fl_activity_base_app_compat_content, tabFragment)
            commit()
        }

        // The listener is attached before the verification check, so the tabs have one even when
        // onCreate returns early for verification.
        val downloader = FileDownloader.getInstance()
        val navigator = ExternalPickerPresenter(mediaDAO, downloader, pickerMode)
        tabFragment.listener = navigator

        // 2단계 인증 적용
        if (validationSecondStepVerificationForExternalEntry()) {
            // 인증필요시 패스
            return
        }

        // 저장소 권한 요청
        requestStoragePermission()
    }

    // 스토리지 권한 요청
    private fun requestStoragePermission() {
        val requiredPermissions = arrayOf(PermissionManager.Permission.STORAGE)

        // If storage is already granted, nothing happens here. After a request, only denial closes
        // the picker.
        if (!PermissionManager.hasPermissions(requiredPermissions)) {
            // 권한 없으면 accept, deny에 따라 결과 처리
            requestAppPermissions(requiredPermissions, object : PermissionCallback {
                override fun onGranted() {
                }

                override fun onDenied() {
                    finish()
                }
            })
        }
    }

    /**
     * 2단계 인증 예외처리 확인.
     *
     * @return true면 2단계 인증 화면을 실행함.
     */
    private fun validationSecondStepVerificationForExternalEntry(): Boolean {
        // Returns true after launching verification when SecondStepVerification.isRequired() holds
        // and the app is not in the foreground or is still verifying. On false, onCreate goes on to
        // the storage request.
        if (SecondStepVerification.isRequired()) {
            val manager = CloudLaunchManager.getInstance()
            if (!manager.isForeground()) {
                startExternalSecondStepVerification()
                return true
            }

            // 2단계 인증 진행중
            if (CloudLaunchManager.getInstance().isVerifying()) {
                // 2단계 인증 화면 다시 구동
                startExternalSecondStepVerification()
                return true
            }
        }

        return false
    }

    // 외부 진입용 2단계 인증 실행
    private fun startExternalSecondStepVerification() {
        // 10001 must match the request code handled in onActivityResult.
        ExternalSecondStepVerificationIdentifyActivity.startForResult(
                this@ExternalGalleryPickerActivity,
                10001
        )
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // -5 and RESULT_CANCELED both close the picker. Any other result resumes the storage
            // request that onCreate skipped for verification. Other request codes are ignored.
            10001 -> {
                // 미인증 처리
                if (resultCode == -5 || resultCode == Activity.RESULT_CANCELED) {
                    finish()
                } else {
                    // 인증 후 돌아왔으면 정상 처리
                    requestStoragePermission()
                }
            }
        }
    }

    /**
     * These values go to ExternalPickerPresenter: 1 for images, 2 for video, 3 for anything else.
     */
    companion object {
        @JvmStatic
        fun modeImage(): Int = 1

        @JvmStatic
        fun modeVideo(): Int = 2

        @JvmStatic
        fun modeOther(): Int = 3
    }

}
