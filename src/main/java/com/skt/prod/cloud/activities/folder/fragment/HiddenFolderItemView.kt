/*
 * Row view for the hidden folder entry. onFinishInflate looks up its icon, title, root and arrow
 * children. After that, the two style methods swap the drawables and title color between a locked
 * and an unlocked look.
 */
package com.skt.prod.cloud.activities.folder.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.R

class HiddenFolderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Bound in onFinishInflate; any style or click method used before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hiddenFolderIcon: ImageView
    private lateinit var hiddenFolderTitle: TextView
    private lateinit var hiddenFolderRootView: View
    private lateinit var hiddenFolderRightArrow: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()

        hiddenFolderIcon = findViewById(R.id.iv_hidden_folder_item_icon)
        hiddenFolderTitle = findViewById(R.id.tv_hidden_folder_item_title)
        hiddenFolderRootView = findViewById(R.id.fl_hidden_folder_item_root)
        hiddenFolderRightArrow = findViewById(R.id.iv_right_arrow)
    }

    /**
     * Each style call resets all four views, so the two looks can be switched back and forth
     * freely.
     */
    fun applyUnlockedStyle() {
        hiddenFolderIcon.setImageResource(R.drawable.icon_40_folder_hidden_unlocked)
        hiddenFolderRootView.setBackgroundResource(R.drawable.folder_list_hidden_item_bg_unlock_selector)
        hiddenFolderRightArrow.setImageResource(R.drawable.icon_24_arrow_right_white)
        hiddenFolderTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    fun applyLockedStyle() {
        hiddenFolderIcon.setImageResource(R.drawable.icon_40_folder_hidden_locked)
        hiddenFolderRootView.setBackgroundResource(R.drawable.folder_list_hidden_item_bg_lock_selector)
        hiddenFolderRightArrow.setImageResource(R.drawable.icon_24_arrow_right)
        hiddenFolderTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    /**
     * Registers on the inner root view; View's own setOnClickListener taking an OnClickListener
     * still targets this FrameLayout.
     */
    fun setOnClickListener(listener: (v: View?) -> Unit) {
        hiddenFolderRootView.setOnClickListener(listener)
    }
}
