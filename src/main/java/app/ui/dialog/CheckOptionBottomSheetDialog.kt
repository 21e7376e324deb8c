/*
 * Shows a bottom sheet of single-choice options with its title row hidden. Each addOption call
 * inflates a row tagged with the option id and records that row's check mark. A tap hides every
 * check mark, shows the tapped one, reports the id through onItemSelected and then dismisses the
 * sheet.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fileoption.FileOptionHelper
import app.util.Utilities
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class CheckOptionBottomSheetDialog(
    context: Context,
) : BottomSheetDialog(context, R.style.OptionBottomSheetDialog),
    View.OnClickListener,
    TaskRegistry.Cancelable
{
    var onItemSelected : ((Int) -> Unit) ?= null

    // Maps each option id to the check mark of its row. The keys also serve as the duplicate guard
    // in addOption.
    private val itemViews = HashMap<Int, ImageView>()
    private val itemContainer: LinearLayout

    init {
        setContentView(R.layout.view_option_bottom_sheet_dialog)
        itemContainer = findViewById(R.id.ll_content)!!


        findViewById<View>(R.id.ll_title)?.visibility = View.GONE
    }

    /**
     * 선택할 수 있는 옵션 항목을 추가한다. 이미 추가된 옵션이면 무시한다.
     * @param optionTitle 추가할 옵션
     */
    fun addOption(optionTitle: Int) {
        if (itemViews.containsKey(optionTitle))
            return

        val stringId = FileOptionHelper.getOptionTitle(optionTitle)
        val view = layoutInflater.inflate(R.layout.view_check_option_bottom_sheet_item, itemContainer, false)
        val tvItemTitle = view.findViewById<TextView>(R.id.tv_title)

        tvItemTitle.text = context.getText(stringId)

        view.tag = optionTitle
        view.setOnClickListener(this)

        val imageCheck = view.findViewById<ImageView>(R.id.image_check)

        itemViews[optionTitle] = imageCheck
        itemContainer.addView(view)
    }

    // The dismiss listener is cleared first, so cancelling through the group does not run the
    // caller's dismiss handling.
    override fun cancelWithGroup() {
        setOnDismissListener(null)
        dismiss()
    }

    override fun isDone(): Boolean {
        return !isShowing
    }

    // Only rows made by addOption get this listener, so the tag holds an option id. If the id has
    // no entry in itemViews, the sheet still dismisses but skips the callback.
    override fun onClick(v: View) {
        val key = v.tag as Int

        for (item in itemViews.values)
        {
            item.visibility = View.INVISIBLE
        }

        val imageView = itemViews[key]
        if (imageView != null) {
            imageView.visibility = View.VISIBLE

            if (onItemSelected != null) {
                onItemSelected!!(key)
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            Utilities.enableTransparentStatusBar(window)
        }
    }

    fun showDialog() {
        show()
    }

    /** Option id to its check mark, for callers that mark the current choice themselves. */
    val itemMap: Map<Int, ImageView>
        get() = itemViews
}
