/*
 * Formats and parses times for display: media positions and durations from milliseconds, dates
 * through DateTimeUtils patterns, and localized year-month-day patterns. The static initializer
 * reads string resources from the application object, so the class must not be loaded before the
 * application exists. formatDisplayDate chains parseTimeMillis with the localized pattern.
 */
package app.util;

import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.util2.DateTimeUtils;

import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Formats a position as [h:]mm:ss.t, where t is tenths of a second, truncated. For example,
     * 3723456 ms gives 3723 s and 456 ms left over, so 1 h, 2 min, 3 s and 4 tenths, and the
     * result is 1:02:03.4.
     */
    public static String formatTimecode(int ms) {
        StringBuilder formatBuilder = new StringBuilder();
        // The default locale decides the digits and separators used.
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds =  ms / 1000;

        // Tenths of the leftover milliseconds, truncated, so 999 ms left over gives 9.
        int ms_under100 = (ms - (totalSeconds*1000)) / 100;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        String timeCode;
        // Hours appear only when non-zero and are not zero-padded; otherwise only minutes and
        // seconds show, as when 65400 ms gives 01:05.4.
        if ( hours > 0 )
            timeCode =  formatter.format("%d:%02d:%02d.%d", hours, minutes, seconds, ms_under100).toString();
        else
            timeCode =  formatter.format("%02d:%02d.%d", minutes, seconds, ms_under100).toString();
        return timeCode;
    }

    public static String formatDuration(int ms) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds =  ms / 1000;

        int ms_under100 = (ms - (totalSeconds*1000)) / 100;
        // Rounds half up to the nearest second using the tenths digit: 59500 ms gives 59 s plus 1,
        // so 01:00, while 59499 ms stays 00:59.
        int up_5 = ms_under100 >= 5 ? 1 : 0;
        int seconds = (totalSeconds + up_5) % 60;
        int minutes = ((totalSeconds + up_5) / 60) % 60;
        int hours   = (totalSeconds + up_5) / 3600;

        String timeCode;
        if ( hours > 0 )
            timeCode =  formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            timeCode =  formatter.format("%02d:%02d", minutes, seconds).toString();
        return timeCode;

    }

    public static String formatTime(long timeMs) {
        return DateTimeUtils.format(timeMs, "HHmmss");
    }

    public static String formatDateLocalized(long timeMs) {
        return DateTimeUtils.formatIso8601(timeMs, false);
    }

    public static String formatDateCompact(long timeMs) {
        return DateTimeUtils.format(timeMs, "yyyyMMdd");
    }

    public static String formatYear(long timeMs) {
        return DateTimeUtils.format(timeMs, "yyyy");
    }

    public static String formatIsoDate(long timeMs) {
        return DateTimeUtils.format(timeMs, "yyyy-MM-dd");
    }

    public static String formatExifDateTime(long timeMs) {
        return DateTimeUtils.format(timeMs, "yyyy:MM:dd HH:mm:ss");
    }

    /**
     * Returns 0 when parseIso8601 yields null, so callers cannot tell an unparsable date from the
     * epoch start.
     */
    public static long parseTimeMillis(String dateTime) {
        long millis = 0;

        Date date = DateTimeUtils.parseIso8601(dateTime);
        if ( date != null )
            millis = date.getTime();

        return millis;
    }

    //=========================================================================
    public static final String dateFormatYmd;
    public static final String yearMonthFormat;

    static {
        // Builds a date pattern by appending the localized year, month and day suffixes to yyyy, M
        // and d.
        dateFormatYmd = String.format("yyyy%s M%s d%s",
                CloudApplication.getInstance().getResources().getString(com.skt.prod.cloud.R.string.cal_year_and),
                ((BaseCloudApplication) AppContext.application).getResources().getString(com.skt.prod.cloud.R.string.cal_month_and),
                ((BaseCloudApplication) AppContext.application).getResources().getString(com.skt.prod.cloud.R.string.cal_day_and)
        );

        // The same pattern as above, without the day part.
        yearMonthFormat = String.format("yyyy%s M%s",
                ((BaseCloudApplication) AppContext.application).getResources().getString(com.skt.prod.cloud.R.string.cal_year_and),
                ((BaseCloudApplication) AppContext.application).getResources().getString(com.skt.prod.cloud.R.string.cal_month_and)
        );
    }

    /**
     * Input that cannot be parsed becomes 0 ms through parseTimeMillis and is formatted as that
     * instant.
     */
    public static String formatDisplayDate(String isoDate) {
        long timeMillis = parseTimeMillis(isoDate);
        return DateTimeUtils.format(timeMillis, dateFormatYmd);
    }

    public static long ceilToDayStart(long currentTime, TimeZone timeZone) {
        // Shifts by the zone's raw offset only, so daylight saving time is not included.
        long time = currentTime + timeZone.getRawOffset();
        long remainder = time % TimeUnit.DAYS.toMillis(1);
        // toDays truncates, so days counts whole shifted days since the epoch.
        long days = TimeUnit.MILLISECONDS.toDays(time);

        return TimeUnit.DAYS.toMillis(days) + (remainder > 0 ? 1 : 0);
    }
}
