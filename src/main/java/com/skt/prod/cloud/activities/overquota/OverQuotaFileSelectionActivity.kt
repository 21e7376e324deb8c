/*
 * Opens a screen that hosts one list fragment chosen by file search type, which is passed in with
 * a page code through the launching Intent. The companion start method writes both extras.
 * onCreate reads them back, picks OverQuotaFragment or FileSearchFragment, stores it in the shared
 * fragment field and adds it to the content container. That field must be set before getScreenName
 * is called. Back presses go first to whatever fragment sits in the container, and the default
 * handling runs only after that.
 */
package com.skt.prod.cloud.activities.overquota

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.activity.ToolbarBaseActivity
import app.content.model.FileSearchType
import app.filesearch.trash.FileSearchFragment
import app.filesearch.trash.OverQuotaFragment
import app.ui.base.list.BaseFragment

class OverQuotaFileSelectionActivity : ToolbarBaseActivity() {
    companion object {
        private const val EXTRA_FILE_SEARCH_TYPE = "EXTRA_FILE_SEARCH_TYPE"
        private const val EXTRA_PAGE_CODE = "EXTRA_PAGE_CODE"

        /**
         * The type travels as a Serializable extra and onCreate reads it back with
         * getSerializableExtra, so both keys used here must match the ones onCreate reads.
         */
        fun start(context: Context,
                  fileSearchType: FileSearchType,
                  pageCode: String) {
            Intent(context, OverQuotaFileSelectionActivity::class.java)
                    .apply {
                        putExtra(EXTRA_FILE_SEARCH_TYPE, fileSearchType)
                        putExtra(EXTRA_PAGE_CODE, pageCode)
                    }
                    .let {
                        context.startActivity(it)
                    }
        }
    }

    /**
     * Because this is lateinit, reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException, which getScreenName would do if it were called that
     * early.
     */
    lateinit var fragment: BaseFragment

    override fun getScreenName(): String = fragment.statName

    override fun onBackPressed() {
        // The current fragment gets the first chance to consume the back press.
        if((supportFragmentManager.findFragmentById(contentLayoutId) as BaseFragment?)
                        ?.headerInfo
                        ?.handleBack() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (intent.getSerializableExtra(EXTRA_FILE_SEARCH_TYPE)
                .let { it as? FileSearchType }
                ?: FileSearchType.ETC)
                .apply {
                    // A missing extra, or one that is not a FileSearchType, becomes ETC. Only VIDEO
                    // and IMAGE get OverQuotaFragment; every other type gets FileSearchFragment.
                    fragment = when(this) {
                        FileSearchType.VIDEO,
                        FileSearchType.IMAGE -> {
                            OverQuotaFragment
                                    .newInstance(
                                            fileSearchType = this,
                                            pageCode = intent.getStringExtra(EXTRA_PAGE_CODE))
                        }

                        else -> {
                            FileSearchFragment
                                    .newInstance(
                                            fileSearchType = this,
                                            pageCode = intent.getStringExtra(EXTRA_PAGE_CODE))
                        }
                    }
                }

        // Visibility is set only after the fragment signals that it is ready, not at the moment it
        // is added.
        fragment.readyListener = object : BaseFragment.ReadyListener {
            override fun onReady() {
                fragment.userVisibleHint = true
            }
        }

        supportFragmentManager.apply {
            this.beginTransaction()
                    .apply {
                        add(contentLayoutId, fragment)
                    }
                    .commit()
        }
    }
}
