package app.date

import app.util2.DateTimeUtils
import com.skt.prod.cloud.model.MediaTime

/**
 * Display text for story date ranges: the full date for the start, and the end shortened to the
 * part that differs (month and day within one year, day within one month).
 */
object MediaTimeFormatter {

    fun formatDate(time: MediaTime): String = DateTimeUtils.format(time.time, "yyyy.MM.dd")

    fun formatMonth(time: MediaTime): String = DateTimeUtils.format(time.time, "MM.dd")

    fun formatYear(time: MediaTime): String = DateTimeUtils.format(time.time, "yyyy.MM.dd")
}
