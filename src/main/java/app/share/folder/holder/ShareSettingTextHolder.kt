/*
 * Turns a shared-folder row, built with the right decor group off, into a settings row that holds
 * one text button and no description.
 */
package app.share.folder.holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.skt.prod.cloud.R

open class ShareSettingTextHolder(itemView: View) : ShareFolderHolder(itemView, true, false) {

    val rightTextButton : TextView

    init {
        mShowFavoriteBadge = false
        rightDecorGroup.removeAllViews()
        val layoutInflater = LayoutInflater.from(itemView.context)
        // The view is inflated against the group without attaching, so it gets the group's layout
        // params, and the addView below adds it exactly once.
        rightTextButton = layoutInflater.inflate(R.layout.view_base_share_folder_setting_item_right_text_button,
            rightDecorGroup,
            false) as TextView
        rightDecorGroup.addView(rightTextButton)
        descriptionGroup.visibility = View.GONE
    }
}
