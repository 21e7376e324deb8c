/*
 * Hosts one phone-data list fragment under a styled toolbar. The companion start method puts the
 * page code in the intent. onCreate sets the action bar's colours, title and back button, builds
 * the fragment from that page code with false as its first argument, and adds it to the content
 * layout.
 */
package com.skt.prod.cloud.activities.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.contact.model.BackClickListener
import app.phonedata.restore.PhoneDataBackupFragment as PhoneDataListFragment
import app.base.activity.ToolbarBaseActivity
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.actionbar.TActionBar

class PhoneDataListActivity : ToolbarBaseActivity() {

    companion object {
        fun start(activity: Activity, pageCode: String) {
            val intent = Intent(activity, PhoneDataListActivity::class.java)
            intent.putExtra("EXTRA_PAGE_CODE", pageCode)
            activity.startActivity(intent)
        }
    }

    lateinit var fragment: BaseFragment

    /**
     * This reads the lateinit fragment, so it throws UninitializedPropertyAccessException if
     * called before onCreate assigns fragment.
     */
    override fun getScreenName(): String = fragment.statName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bar: TActionBar = tActionBar
        bar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
        bar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7))
        bar.setTitleText(getString(R.string.common_phonedata))
        bar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, BackClickListener(this))

        // The page code that start puts in the intent is required, and the !! throws if the
        // activity is launched without the EXTRA_PAGE_CODE extra.
        fragment = PhoneDataListFragment.newInstance(
            false,
            intent.getStringExtra("EXTRA_PAGE_CODE")!!,
        )

        supportFragmentManager.beginTransaction().run {
            add(contentLayoutId, fragment)
            commit()
        }
    }
}
