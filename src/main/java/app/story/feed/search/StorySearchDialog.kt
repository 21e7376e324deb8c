/*
 * Bottom sheet where the user sets the story search period and story type. The constructor
 * inflates the layout, wires click listeners, and indexes the period tabs by PeriodType ordinal
 * and the type tabs by numeric key in two maps. Taps are handled by FilterClickListener instances,
 * which call back through the listener field. As a Cancelable it counts as done once it is no
 * longer showing, and when cancelled with its group it dismisses without its dismiss listener.
 */
package app.story.feed.search

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.util3.TaskRegistry.Cancelable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.skt.prod.cloud.R
import java.util.HashMap

/**
 * 스토리 검색 조건(기간, 종류)을 선택하는 다이얼로그.
 *
 * @param context
 */
class StorySearchDialog(context: Context) : BottomSheetDialog(context, R.style.OptionBottomSheetDialog), Cancelable {

    /**
     * This is set from outside after construction. FilterClickListener reads it on every tap and
     * ignores taps while it is null; any other FilterListener than CalendarFilterListener makes
     * those taps throw.
     */
    var listener: FilterListener? = null
    /**
     * Keyed by PeriodType.ordinal, so LAST_SIX_MONTHS maps to 2; reordering the enum changes these
     * keys.
     */
    val periodTabs: MutableMap<Int, View> = HashMap()
    val categoryTabs: MutableMap<Int, View> = HashMap()
    /**
     * Shared kind-3 listener, set on every tab and at first on the two date views.
     */
    private val clickListener: View.OnClickListener
    val startDateView: TextView
    val startDateButton: View
    val  endDateButton: View
    val endDateView: TextView

    enum class EditTimeType {
        START, END
    }

    enum class PeriodType {
        ALL,
        LAST_THREE_MONTHS,
        LAST_SIX_MONTHS,
        INPUT_DIRECTLY
    }

    /**
     * Told when the user picks a period, changes the month or asks for the month picker.
     */
    interface FilterListener {
        fun onCategorySelected(selectedCategory: PeriodType)

        fun onMonthChanged(categoryIndex: Int)

        fun showMonthPicker(type: EditTimeType)
    }

    /**
     * Returns true as soon as the dialog is dismissed or hidden, because isShowing is false then.
     */
    override fun isDone(): Boolean {
        return !isShowing
    }

    override fun cancelWithGroup() {
        // The dismiss listener is cleared first, so cancelling does not run the dismiss handling
        // the owner set.
        setOnDismissListener(null)
        dismiss()
    }

    init {
        // The translucent status flag is added only on API 21 and later, and only when the dialog
        // has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.view_option_story_search_dialog)
        clickListener = FilterClickListener(3, this)

        startDateView = findViewById<View>(R.id.bt_select_start_date) as TextView
        startDateView.setOnClickListener(clickListener)

        endDateView = findViewById<View>(R.id.bt_select_end_date) as TextView
        endDateView.setOnClickListener(clickListener)

        (findViewById<View>(R.id.tab_all)!!).setOnClickListener(clickListener)
        periodTabs[PeriodType.ALL.ordinal] = findViewById<View>(R.id.tab_all)!!

        (findViewById<View>(R.id.tab_last_three_months)!!).setOnClickListener(clickListener)
        periodTabs[PeriodType.LAST_THREE_MONTHS.ordinal] = findViewById<View>(R.id.tab_last_three_months)!!

        (findViewById<View>(R.id.tab_last_six_month)!!).setOnClickListener(clickListener)
        periodTabs[PeriodType.LAST_SIX_MONTHS.ordinal] = findViewById<View>(R.id.tab_last_six_month)!!

        (findViewById<View>(R.id.bt_input_directly)!!).setOnClickListener(clickListener)
        periodTabs[PeriodType.INPUT_DIRECTLY.ordinal] = (findViewById<View>(R.id.bt_input_directly))!!

        // 종류 탭의 키: 100 전체, 101 무비, 102 콜라주, 103 애니메이션, 104 앨범
        (findViewById<View>(R.id.tab_story_category_all)!!).setOnClickListener(clickListener)
        categoryTabs[100] = (findViewById<View>(R.id.tab_story_category_all))!!

        findViewById<View>(R.id.tab_story_category_album)!!.setOnClickListener(clickListener)
        categoryTabs[104] = (findViewById<View>(R.id.tab_story_category_album))!!

        (findViewById<View>(R.id.tab_story_category_collage)!!).setOnClickListener(clickListener)
        categoryTabs[102] = (findViewById<View>(R.id.tab_story_category_collage))!!

        (findViewById<View>(R.id.tab_story_category_animation)!!).setOnClickListener(clickListener)
        categoryTabs[103] = (findViewById<View>(R.id.tab_story_category_animation))!!

        (findViewById<View>(R.id.tab_story_category_movie)!!).setOnClickListener(clickListener)
        categoryTabs[101] = (findViewById<View>(R.id.tab_story_category_movie))!!

        // This is the same view as startDateView. setOnClickListener replaces the kind-3 listener
        // set above, so a tap on the start date reaches kind 0, which asks for the month picker.
        startDateButton = findViewById<View>(R.id.bt_select_start_date)!!
        startDateButton.setOnClickListener(FilterClickListener(0, this));

        endDateButton = findViewById<View>(R.id.bt_select_end_date)!!
        // Likewise replaces the kind-3 listener on the end date view with kind 1.
        endDateButton.setOnClickListener(FilterClickListener(1, this));

        // The search button gets its own kind-2 listener and is not kept in a field.
        findViewById<View>(R.id.btn_search)!!.setOnClickListener(FilterClickListener(2, this));
    }

}
