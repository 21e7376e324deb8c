package app.date

import app.util2.DateUtils2
import com.skt.prod.cloud.model.MediaTime

/**
 * Display text for story date ranges: the full date for the start, and the end shortened to the
 * part that differs (month and day within one year, day within one month).
 */
object MediaTimeFormatter {

    fun formatDate(time: MediaTime): String = DateUtils2.format(time.time, "yyyy.MM.dd")

    fun formatMonth(time: MediaTime): String = DateUtils2.format(time.time, "MM.dd")

    fun formatYear(time: MediaTime): String = DateUtils2.format(time.time, "yyyy.MM.dd")
}
