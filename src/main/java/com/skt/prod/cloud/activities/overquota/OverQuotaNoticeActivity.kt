/*
 * Shows an over-quota notice in a single fragment, entered with a slide-up animation and closed
 * with a slide-down one. onCreate styles the toolbar, creates the fragment, adds it to the content
 * container and sets the enter transition. finish pairs it with the matching exit transition.
 */
package com.skt.prod.cloud.activities.overquota

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.base.activity.ToolbarBaseActivity
import app.filesearch.trash.OverQuotaNoticeFragment
import app.mediatype.OverQuotaBackListener
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R

class OverQuotaNoticeActivity : ToolbarBaseActivity() {
    companion object {
        fun start(context: Context) {
            Intent(context, OverQuotaNoticeActivity::class.java)
                    .let {
                        context.startActivity(it)
                    }
        }
    }

    lateinit var fragment: BaseFragment

    override fun getScreenName(): String = fragment.statName

    /**
     * The transition override comes after super.finish so that it replaces the default exit
     * animation for this close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tActionBar
                .also { actionBar ->
                    actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
                    actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7))

                    actionBar.setTitleText(getString(R.string.overquota_notice_title))
                    actionBar.setBottomLineHeight(0)
                    // The left button is a close icon, and its clicks are handled by an
                    // OverQuotaBackListener bound to this activity.
                    actionBar.setLeftImageButton(R.drawable.icon_42_close_selector, OverQuotaBackListener(this))
                }

        fragment = OverQuotaNoticeFragment.factory.newInstance()

        supportFragmentManager.apply {
            this.beginTransaction()
                    .apply {
                        add(contentLayoutId, fragment)
                    }
                    .commit()
        }

        // This is called at the end of onCreate so the incoming transition uses the bottom-in and
        // fade-out animations instead of the default ones.
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out)
    }
}
