package app.util.lunar;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * Builds LunaConstants.monthIndexTable from ICU's Korean lunisolar calendar (dangi, computed for
 * Korea's time zone), falling back to the Chinese calendar where dangi is not available.
 */
final class LunaTable {

    private LunaTable() {
    }

    /** Rows for the lunar years firstYear .. endYear - 1, in the format of monthIndexTable. */
    static int[][] build(int firstYear, int endYear) {
        int[][] table = new int[endYear - firstYear][12];
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"),
                new ULocale("ko_KR@calendar=dangi"));
        if (!(cal instanceof ChineseCalendar)) {
            cal = new ChineseCalendar(TimeZone.getTimeZone("Asia/Seoul"));
        }
        // Midsummer of the first year lies in lunar year firstYear; go to its first day.
        GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("Asia/Seoul"));
        start.clear();
        start.set(firstYear, GregorianCalendar.JULY, 1, 12, 0, 0);
        cal.setTimeInMillis(start.getTimeInMillis());
        cal.set(Calendar.MONTH, 0);
        cal.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        int firstExtendedYear = cal.get(Calendar.EXTENDED_YEAR);
        int[] regular = new int[12];
        int[] leap = new int[12];
        while (true) {
            int row = cal.get(Calendar.EXTENDED_YEAR) - firstExtendedYear;
            if (row >= table.length) {
                break;
            }
            int month = cal.get(Calendar.MONTH);
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (cal.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                leap[month] = days;
            } else {
                regular[month] = days;
            }
            cal.add(Calendar.MONTH, 1);
            if (cal.get(Calendar.EXTENDED_YEAR) - firstExtendedYear != row) {
                for (int m = 0; m < 12; m++) {
                    table[row][m] = code(regular[m], leap[m]);
                    regular[m] = 0;
                    leap[m] = 0;
                }
            }
        }
        return table;
    }

    private static int code(int days, int leapDays) {
        if (leapDays == 0) {
            return days == 30 ? 2 : 1;
        }
        if (days == 30) {
            return leapDays == 30 ? 6 : 5;
        }
        return leapDays == 30 ? 4 : 3;
    }
}
