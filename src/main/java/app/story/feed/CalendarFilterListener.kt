/*
 * Handles the story search dialog's filter events by editing the presenter's current search
 * request and applying it again. Choosing a period rewrites the request's start and end times. A
 * month change stores a category index. A picker request builds and shows a month-picker dialog
 * bounded by the feed's data range. Each handler reads the request from the presenter and does
 * nothing when it is null, so the request must exist before the dialog's events arrive.
 */
package app.story.feed

import android.view.View
import android.widget.TextView
import app.story.feed.search.StorySearchDialog
import app.story.feed.search.StorySearchDialog.EditTimeType
import app.story.feed.search.StorySearchDialog.FilterListener
import app.story.feed.search.StorySearchDialog.PeriodType
import app.ui.dialog.CalendarDialog
import app.ui.dialog.CloudDialog
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import java.util.Calendar

class CalendarFilterListener(val filterView: StorySearchDialog, val owner: StoryFeedFragment) : FilterListener {
    override fun onCategorySelected(selectedCategory: PeriodType) {
        val p = owner.presenter as StoryFeedPresenter
        val searchRequest = p.searchRequest
        // Selecting the category already stored, compared by identity, does nothing, so no
        // repeated search is applied.
        if (searchRequest != null && searchRequest.timeCategory !== selectedCategory) {
            val calendar = Calendar.getInstance()
            searchRequest.timeCategory = selectedCategory
            when (selectedCategory) {
                PeriodType.LAST_THREE_MONTHS -> {
                    // On 15 March the end becomes 31 March with the current time of day kept.
                    // Setting day 1 and going back two months then gives a start of 1 January,
                    // which spans three calendar months including the current one.
                    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    searchRequest.endTime = calendar.timeInMillis
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    calendar.add(Calendar.MONTH, -2)
                    searchRequest.startTime = calendar.timeInMillis
                    p.applySearchRequest(searchRequest)
                }
                PeriodType.LAST_SIX_MONTHS -> {
                    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    searchRequest.endTime = calendar.timeInMillis
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    // Going back five months from the first of the current month covers six
                    // calendar months, for example October through March.
                    calendar.add(Calendar.MONTH, -5)
                    searchRequest.startTime = calendar.timeInMillis
                    p.applySearchRequest(searchRequest)
                }
                PeriodType.ALL, PeriodType.INPUT_DIRECTLY -> {
                    // The end is the last day of the month of the later of now and the presenter's
                    // last request time. The start is the first day of the month of
                    // lastUpdateTime. INPUT_DIRECTLY gets this same full range.
                    calendar.setTimeInMillis(maxOf(System.currentTimeMillis(), p.lastRequestTime))
                    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    searchRequest.endTime = calendar.timeInMillis
                    calendar.setTimeInMillis(p.lastUpdateTime)
                    calendar[Calendar.DAY_OF_MONTH] = 1
                    searchRequest.startTime = calendar.timeInMillis
                    p.applySearchRequest(searchRequest)
                }
            }
        }
    }

    /**
     * The index is stored and the request is applied again; the index value is not range-checked
     * here.
     */
    override fun onMonthChanged(categoryIndex: Int) {
        val p = owner.presenter as StoryFeedPresenter
        val searchRequest = p.searchRequest
        if (searchRequest != null) {
            searchRequest.categoryIndex = categoryIndex
            p.applySearchRequest(searchRequest)
        }
    }

    override fun showMonthPicker(type: EditTimeType) {
        val p = owner.presenter as StoryFeedPresenter
        val searchRequest = p.searchRequest
        if (searchRequest == null) {
            return
        }
        val calendar: Calendar = Calendar.getInstance()
        // When editing END, the lower bound is the month already chosen as start, so the end
        // cannot be picked before the start. When editing START, the lower bound is the month of
        // lastUpdateTime.
        if (type === EditTimeType.END) {
            calendar.setTimeInMillis(searchRequest.startTime)
        } else {
            calendar.setTimeInMillis(p.lastUpdateTime)
        }
        // 노출 가능한 최소 년, 월
        val startYear = calendar[Calendar.YEAR]
        val startMonth = calendar[Calendar.MONTH]
        // The upper bound for START is the current end time; for END it is the later of now and
        // lastRequestTime.
        if (type === EditTimeType.START) {
            calendar.setTimeInMillis(searchRequest.endTime)
        } else {
            calendar.setTimeInMillis(maxOf(System.currentTimeMillis(), p.lastRequestTime))
        }
        // 노출 가능한 최대 년, 월
        val endYear = calendar[Calendar.YEAR]
        val endMonth = calendar[Calendar.MONTH]
        // The preselected month is the one currently stored for the boundary being edited.
        if (type === EditTimeType.START) {
            calendar.setTimeInMillis(searchRequest.startTime)
        } else {
            calendar.setTimeInMillis(searchRequest.endTime)
        }
        // 선택한 년, 월
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        // No dialog is shown if the presenter has no view or the fragment is not attached to an
        // activity.
        val view = p.view ?: return
        val fragment = view as StoryFeedFragment
        val activity = fragment.activity ?: return
        val dialog: CalendarDialog = CalendarDialog(activity)
        // The listener receives the same bounds and selection that are set on the dialog below.
        dialog.listener = DatePickListener(fragment, type, startYear, startMonth, endYear, endMonth, year, month)
        dialog.minYear = startYear
        dialog.minMonth = startMonth
        dialog.maxYear = endYear
        dialog.maxMonth = endMonth
        dialog.year = year
        dialog.yearValue = year
        // The year goes into year, yearValue and the dialog's calendar. The setYearMonth and
        // setYear calls at the end read yearValue, monthValue and year.
        dialog.calendar[Calendar.YEAR] = year
        dialog.month = month
        dialog.monthValue = month
        dialog.calendar[Calendar.MONTH] = month
        dialog.infoText.setText(
            if (type === EditTimeType.START) R.string.cal_start_month_desc else R.string.cal_end_month_desc
        )
        dialog.prevYearButton.setOnClickListener(dialog::onPrevYearClick)
        dialog.nextYearButton.setOnClickListener(dialog::onNextYearClick)
        // 월 버튼마다 클릭 리스너와 월 텍스트를 설정
        for (index in CalendarDialog.monthIds.indices) {
            // Each month button passes its own index on click, and its label is formatted with
            // index + 1, so the first button reads as month 1.
            val monthView = dialog.dialogView.findViewById<View>(CalendarDialog.monthIds[index])
            monthView.setOnClickListener { v -> dialog.onMonthClick(index, v) }
            val monthText = monthView.findViewById<TextView>(R.id.tv_month_text)
            monthText.text = String.format(dialog.context.getString(R.string.cal_month_format_and), index + 1)
        }
        dialog.setYearMonth(dialog.yearValue, dialog.monthValue)
        dialog.setYear(dialog.year)
        val builder: CloudDialog.DialogBuilder = CloudDialog.DialogBuilder(dialog.context)
        builder.setBodyMode(101)
        builder.addBodyView(dialog.dialogView)
        builder.hideTopMargin()
        builder.hideBottomMargin()
        builder.setNegativeButtonText(dialog.context.getString(R.string.common_cancel), CalendarDialog::dismissDialog)
        builder.setPositiveButtonText(dialog.context.getString(R.string.common_confirm), dialog::onPositiveClick)
        val calendarDialog = builder.build()
        // A cancel, such as back or an outside touch, goes to ignoreDialog instead of the negative
        // button's dismissDialog.
        calendarDialog.setOnCancelListener(CalendarDialog::ignoreDialog)
        // The dialog is added to the fragment's task group before it is shown.
        TaskRegistry.getOrCreateGroup(fragment).addTask(calendarDialog)
        calendarDialog.showDialog()
    }
}
