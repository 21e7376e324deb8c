/*
 * A CalendarDialog date-selection listener that keeps the fragment and the edited time type as
 * fields; its year and month arguments are not stored.
 */
package app.story.feed

import app.story.feed.search.StorySearchDialog
import app.ui.dialog.CalendarDialog

class DatePickListener(
    @JvmField val fragment: StoryFeedFragment,
    @JvmField val editTimeType: StorySearchDialog.EditTimeType,
    minYear: Int,
    minMonth: Int,
    maxYear: Int,
    maxMonth: Int,
    selectYear: Int,
    selectMonth: Int
) : CalendarDialog.DateSelectListener
