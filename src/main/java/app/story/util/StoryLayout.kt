/*
 * Holds static helpers for story screens. They clamp a height-to-width ratio, build date-range
 * text, check album images for differing display dates, and pick between width and height values,
 * where orientation 6 or 8 swaps the two.
 */
package app.story.util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.album.model.AlbumImageSource
import app.calendar.grid.DayGrid
import app.date.MediaTimeFormatter.formatDate
import app.date.MediaTimeFormatter.formatMonth
import app.date.MediaTimeFormatter.formatYear
import app.util.TimeUtils
import app.util.Utilities.clamp
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaTime

class StoryLayout {

  companion object {

    /**
     * Only ConstraintLayout params are changed, to the string 1:r; for example, width 3 and height
     * 1 give 0.33, which is clamped up to 0.5625.
     */
    fun applyDimensionRatio(view: View, width: Float, height: Float) {
      val lp = view.layoutParams
      if (lp is ConstraintLayout.LayoutParams) {
        val dimensionRatio = clamp(9f / 16f, 4f / 3f, height / width)
        lp.dimensionRatio = "1:$dimensionRatio"
      }
    }

    /**
     * Applies the same clamp as applyDimensionRatio without touching a view; for example, 1000 by
     * 2000 gives 2, which is clamped to 4/3.
     */
    fun calcAspectRatio(width: Float, height: Float): Float {
      return clamp(9f / 16f, 4f / 3f, height / width)
    }

    /**
     * Unlike the nullable overload, this parses both strings unconditionally, so neither may be
     * null.
     */
    fun formatTimeRange(startAt: String, endAt: String): String {
      val s = MediaTime(TimeUtils.parseTimeMillis(startAt))
      val e = MediaTime(TimeUtils.parseTimeMillis(endAt))
      return formatDateRange(s, e)
    }

    /**
     * Same as formatDateRange(MediaTime?, MediaTime?) for the server's date strings; a null string
     * counts as a missing date.
     */
    fun formatDateRange(startAt: String?, endAt: String?): String =
      formatDateRange(startAt?.let { MediaTime(TimeUtils.parseTimeMillis(it)) },
        endAt?.let { MediaTime(TimeUtils.parseTimeMillis(it)) })

    fun formatDateRange(startAt: MediaTime?, endAt: MediaTime?): String {
      return if (startAt != null && endAt != null) {
        // Checks run from finest to coarsest granularity, and the first match picks the format;
        // for example, the same month gives the start date followed by the end month.
        if (startAt.isSameGroup(endAt, DayGrid.Granularity.DATE)) {
          formatDate(startAt)
        } else if (startAt.isSameGroup(endAt, DayGrid.Granularity.MONTH)) {
          "${formatDate(startAt)} - ${formatMonth(endAt)}"
        } else if (startAt.isSameGroup(endAt, DayGrid.Granularity.YEAR)) {
          "${formatDate(startAt)} - ${formatYear(endAt)}"
        } else {
          "${formatDate(startAt)} - ${formatDate(endAt)}"
        }
      } else {
        // A missing start or end yields the localized empty-date text, read through the
        // application instance.
        CloudApplication.getInstance().resources.getString(R.string.story_date_empty)
      }
    }

    /**
     * 리스트의 첫번째 아이템이 아닌 모든 아이템이 첫번째 아이템과 각각 비교했을 때 하나라도 다른 날짜가 있는지
     */
    fun hasSameDateAsFirst(list: List<AlbumImageSource>): Boolean {
      if (list.size <= 1) {
        return false
      }
      val firstItem = list.first()
      // Dates are compared as display strings, so two times that format alike count as equal.
      val firstDateStr = TimeUtils.formatDisplayDate(firstItem.albumDesc.sortedYmdt)
      for (index in 1 until list.size) {
        val dateStr = TimeUtils.formatDisplayDate(list[index].albumDesc.sortedYmdt)
        // Returns true at the first differing date; for example, A, A, B stops at index 2, while
        // an all-equal list reaches false.
        if (firstDateStr != dateStr) {
          return true
        }
      }
      return false
    }

    fun pickIfRotated(a: Int, b: Int, orientation: Int) =
        if (orientation == 6 || orientation == 8) a else b

    fun pickIfNotRotated(a: Int, b: Int, orientation: Int) =
        if (orientation == 6 || orientation == 8) b else a

    /**
     * For orientation 6 or 8, height is compared against width instead; equal sides always give
     * false.
     */
    fun isWidthLargerOriented(width: Int, height: Int, orientation: Int): Boolean {
      return if (orientation == 6 || orientation == 8) {
        height > width
      } else {
        width > height
      }
    }
  }
}
