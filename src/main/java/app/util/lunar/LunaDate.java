/*
 * Converts a solar Date into a lunar year, month, day and leap flag by copying a known reference
 * date and stepping it by the day gap. Stepping walks the LunaConstants month tables, where each
 * month yields one day count or two, the second being its leap month. The stepping methods change
 * this object and return it. The setters must run in year, month, day order, since each check
 * reads the fields set before it.
 */
package app.util.lunar;

import app.util2.DateTimeUtils;

import java.util.Date;

/**
 * 음력 날짜(년, 월, 일, 윤달 여부)와 간지 인덱스.
 */
public class LunaDate implements LunaConstants {

    /**
     * Fallback pair naming the same day in solar and lunar form, used when no ERA_TABLE row starts
     * before the requested year, which covers every year up to 1851.
     */
    public final static Date MIN_DATE = DateTimeUtils.buildDate(1801, 1, 1);
    public final static LunaDate MIN_DATE_VALUE = new LunaDate(1800, 11, 17, false, true);


    // 테이블에 등록된 시작년, 시작날짜, 기준년, 기준일자
    public final static Object[][] ERA_TABLE = {
            {1851, DateTimeUtils.buildDate(1851, 1, 1), 1850, new LunaDate(1850, 11, 29, false, true)},
            {1901, DateTimeUtils.buildDate(1901, 1, 1), 1900, new LunaDate(1900, 11, 11, false, true)},
            {1951, DateTimeUtils.buildDate(1951, 1, 1), 1950, new LunaDate(1950, 11, 24, false, true)},
            {2001, DateTimeUtils.buildDate(2001, 1, 1), 2000, new LunaDate(2000, 12, 7, false, true)},
    };


    /**
     * 양력 날짜를 음력 날짜로 변환한다.
     */
    public static LunaDate getYear(Date sDate) throws LunaDateException {

        int year = DateTimeUtils.getYear(sDate);
        Date refDate = null;
        LunaDate lunaDate = null;

        LunaDate result = null;
        // Takes the newest row whose start year is strictly below the requested year, so both 1960
        // and 2001 use the 1951 row.
        for (int i = ERA_TABLE.length - 1; i >= 0; i--) {

            int eraStartYear = (Integer) ERA_TABLE[i][0];

            if( eraStartYear < year){
                refDate = (Date) ERA_TABLE[i][1];
                lunaDate = (LunaDate) ERA_TABLE[i][3];
                break;
            }
        }

        if (refDate == null || lunaDate == null) {
            refDate = LunaDate.MIN_DATE;
            lunaDate = LunaDate.MIN_DATE_VALUE;
        }

        // Copied because addDays changes the object it is called on.
        result = (LunaDate) lunaDate.clone();
        int addDay = 0;
        if (refDate != null && sDate != null) {
            long refTime = refDate.getTime();
            long sTime = sDate.getTime();
            // Whole days between the reference solar date and sDate, rounded to the nearest day so
            // that zone-offset changes between the two dates do not drop a day.
            addDay = (int) Math.round((sTime - refTime) / (24.0 * 60 * 60 * 1000));
        }
        result.addDays(addDay);

        return result;

    }


    /**
     * add days to this object
     */
    public LunaDate addDaysForward(int value) throws LunaDateException {

        if (value < 0) {
            return subtractDays(0 - value);
        }

        int day = this.day + value;

        boolean isLeaf = this.isLeaf;
        int startYearIdx = this.year - 1799;
        int startMonthIdx = this.month - 1;

        // A leap month follows the regular month of the same number, so its day is counted from
        // the start of the regular month; with counts [29, 30], leap day 5 plus 10 becomes 44
        // before the walk.
        if (isLeaf) {
            int[] monthDayCount = getMonthDayCounts(startYearIdx, startMonthIdx);
            day += monthDayCount[0];
        }

        boolean outRangeError = true;

        // Subtracts each month's length until the remainder fits, restarting at month index 0
        // after the first year; day 35 against a single count [29] leaves 6 for the next month.
        for (int i = startYearIdx; i < LunaConstants.monthIndexTable.length && outRangeError; i++, startMonthIdx = 0) {

            for (int j = startMonthIdx; j < 12 && outRangeError; j++) {

                int[] monthDayCount = getMonthDayCounts(i, j);

                if (day <= monthDayCount[0]) {
                    outRangeError = false;
                    this.setYear(i + 1799);
                    this.setMonth(j + 1, false);
                    this.setDay(day);
                    break;
                }

                day -= monthDayCount[0];

                if (monthDayCount.length > 1) {
                    if (day <= monthDayCount[1]) {
                        outRangeError = false;
                        this.setYear(i + 1799);
                        this.setMonth(j + 1, true);
                        this.setDay(day);
                        break;
                    }

                    day -= monthDayCount[1];
                }
            }
        }

        // Reached when the day outruns the last row of monthIndexTable.
        if (outRangeError) {
            // 계산 가능한 날짜 범위를 벗어났습니다.
            throw new IllegalArgumentException("계산 가능한 날짜 범위를 벗어났습니다. (18000101~"
                    + (LunaConstants.lastYear - 1) + "12DD)");
        }
        return this;
    }

    /**
     * subtract day from this object
     */
    public LunaDate subtractDays(int value) throws LunaDateException {

        if (value < 0) {
            return addDaysForward(0 - value);
        }

        int day = this.day - value;
        boolean isLeaf = false;
        int fiDay, fiMonth, fiYear;

        int startYearIdx = this.year - 1799;
        // A regular month starts the backward walk at the previous month's index, a leap month at
        // its own index since its regular month comes before it; for January the index is -1, so
        // the walk begins at month index 11 of the prior year.
        int startMonthIdx = this.isLeaf ? this.month - 1 : this.month - 1 - 1;
        isLeaf = this.isLeaf;

        // The leap length is taken off first because the loop adds it back at the same index; if
        // the remainder is then positive, the date stays in the leap month.
        if (isLeaf) {
            int[] monthDayCount = getMonthDayCounts(startYearIdx, startMonthIdx);
            if (monthDayCount.length > 1) {
                day -= monthDayCount[1];
            }
        }

        fiDay = day;
        fiMonth = this.month;
        fiYear = this.year;

        int dayTemp = fiDay;

        // 날짜가 1 이상이 될 때까지 이전 달로 거슬러 올라간다.
        for (int i = startYearIdx; i >= 0 && dayTemp < 1; i--) {

            for (int j = startMonthIdx; j >= 0 && dayTemp < 1; j--) {

                int[] monthDayCount = getMonthDayCounts(i, j);

                // Walking backward, a leap month is reached before its regular month, so its
                // length is added first; dayTemp -3 plus a leap count of 30 gives leap day 27.
                if (monthDayCount.length > 1) {
                    dayTemp += monthDayCount[1];
                    if (dayTemp > 0) {
                        fiDay = dayTemp;
                        fiMonth = j + 1;
                        fiYear = i + 1799;
                        isLeaf = true;
                        continue;
                    }

                    dayTemp += monthDayCount[0];
                    if (dayTemp > 0) {
                        fiDay = dayTemp;
                        fiMonth = j + 1;
                        fiYear = i + 1799;
                    }
                    isLeaf = false;
                    continue;
                }

                dayTemp += monthDayCount[0];

                if (dayTemp > 0) {
                    fiDay = dayTemp;
                    fiMonth = j + 1;
                    fiYear = i + 1799;
                }
                isLeaf = false;
            }
            startMonthIdx = 11;

        }

        // fiDay stays below 1 only when every row back to index 0 was used up.
        if (fiDay < 1) {
            throw new IllegalArgumentException("계산 가능한 날짜 범위를 벗어났습니다. (18000101~"
                    + (LunaConstants.lastYear - 1) + "12DD)");
        }
        this.setYear(fiYear);
        this.setMonth(fiMonth, isLeaf);
        this.setDay(fiDay);

        return this;
    }

    @Override
    public Object clone() {
        try {
            // The copy goes through the validating constructor, so a LunaDateException there
            // yields null.
            return new LunaDate(year, month, day, isLeaf);
        } catch (LunaDateException e) {
            return null;
        }
    }

    /**
     * Checks against the current year, month and leap flag, so setYear and setMonth must run
     * first; an out-of-range day throws IllegalArgumentException, a year or month outside the
     * tables throws LunaDateException.
     */
    public void setDay(int day) throws LunaDateException {

        int startYearIdx = this.year - 1799;
        int startMonthIdx = this.month - 1;
        int[] monthDayCount = getMonthDayCounts(startYearIdx, startMonthIdx);

        if ((isLeaf && day > monthDayCount[1]) || (!isLeaf && day > monthDayCount[0]) || day < 1) {
            throw new IllegalArgumentException("IllegalArgumentException");
        } else {
            this.day = day;
        }
    }

    public void setYear(int year) {
        if (year < 1800 || year > LunaConstants.lastYear - 1) {
            throw new IllegalArgumentException(
                    "가능한 연도 범위는 1800 ~ " + (LunaConstants.lastYear - 1) + " 까지입니다.");
        }
        this.year = year;
        // Indexes into ganNames and jeeNames as toString uses them; for 2000, (2000+6)%10 is 6 and
        // (2000+8)%12 is 4, and ddiIndex always equals jeeIndex.
        ganIndex = ((year + 6) % 10);
        jeeIndex = ((year + 8) % 12);
        ddiIndex = jeeIndex;
    }

    public LunaDate(int year, int month, int day, boolean isLeaf) throws LunaDateException {
        this.setYear(year);
        this.setMonth(month, isLeaf);
        this.setDay(day);
    }

    /**
     * Only LunaDateException is swallowed, leaving the fields set before the failing step;
     * IllegalArgumentException from the setters still propagates.
     */
    public LunaDate(int year, int month, int day, boolean isLeaf, boolean ignoreError) {
        // LunaDateException은 무시한다.
        try {
            this.setYear(year);
            this.setMonth(month, isLeaf);
            this.setDay(day);
        } catch (LunaDateException e) {
        }
    }

    public int year;
    public int month;
    public int day;
    public boolean isLeaf;
    public int ganIndex;
    public int jeeIndex;
    public int ddiIndex;

    @Override
    public boolean equals(Object o) {
        // Exact class match only; the gan, jee and ddi indexes are not compared because setYear
        // derives them from the year.
        if (o == null || o.getClass() != LunaDate.class) {
            return false;
        }

        LunaDate luna = (LunaDate) o;

        return (this.year == luna.year) && (this.month == luna.month) && (this.day == luna.day)
                && (this.isLeaf == luna.isLeaf);
    }

    @Override
    public int hashCode() {
        // Packs the compared fields into one number, e.g. non-leap 2000-12-7 gives 200012070,
        // keeping it consistent with equals.
        int total;
        total = (year * 100000);
        total += (month * 1000);
        total += (day * 10);
        if (isLeaf) {
            total += 1;
        }
        return total;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("LunaDateUtils[");
        builder.append("year = ").append(this.year);
        builder.append(", month = ").append(this.month);
        builder.append(", day = ").append(this.day);

        builder.append(", isLeaf = ").append(this.isLeaf);
        builder.append(", gan = ").append(LunaConstants.ganNames[this.ganIndex]);
        builder.append(", jee = ").append(LunaConstants.jeeNames[this.jeeIndex]);
        builder.append(", ddi = ").append(LunaConstants.ddiNames[this.ddiIndex]);
        builder.append("]");

        return builder.toString();
    }

    public void setMonth(int month, boolean isLeaf) throws LunaDateException {

        if (month < 1 || month > 12) {
            throw new IllegalArgumentException(
                    "가능한 월 범위는 1 ~ 12 까지입니다.");
        }

        // A leap month is accepted only where the table gives two counts for that month; this
        // reads this.year, so setYear must run first.
        if (isLeaf) {
            int startYearIdx = this.year - 1799;
            int startMonthIdx = month - 1;
            int[] monthDayCount = getMonthDayCounts(startYearIdx, startMonthIdx);

            if (monthDayCount.length != 2) {
                throw new IllegalArgumentException("IllegalArgumentException");
            }
        }

        this.month = month;
        this.isLeaf = isLeaf;
    }

    public static int[] getMonthDayCounts(int startYearIdx, int startMonthIdx)
            throws LunaDateException {

        // monthIndexTable holds a 1-based index into monthDayCounts; an out-of-range year or month
        // index becomes the checked LunaDateException.
        try {
            int mIdx = LunaConstants.monthIndexTable[startYearIdx][startMonthIdx];
            return LunaConstants.monthDayCounts[mIdx - 1];
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            throw new LunaDateException();
        }
    }

    /**
     * Dispatches on sign and changes this object in place; zero returns it untouched.
     */
    public LunaDate addDays(int value) throws LunaDateException {
        if (value > 0) {
            return addDaysForward(value);
        } else if (value < 0) {
            return subtractDays(0 - value);
        } else {
            return this;
        }
    }
}
