package app.util.lunar;

/**
 * The Korean lunar calendar as LunaDate reads it.
 *
 * monthIndexTable has one row per lunar year from 1799 (row 0) up to lastYear - 1, and in each
 * row one code per month 1..12: the index (1-based) into monthDayCounts, which gives the month's
 * length and, for a month followed by a leap month, the leap month's length as well.
 * The table is computed from the platform's ICU Korean (dangi) calendar when the class is first
 * used (see LunaTable).
 */
public interface LunaConstants {

    /** First year past the table. */
    int lastYear = 2100;

    /**
     * Month lengths by code: 1 = 29 days, 2 = 30 days; 3..6 = a month followed by its leap
     * month, 29+29, 29+30, 30+29, 30+30.
     */
    int[][] monthDayCounts = {
            {29}, {30}, {29, 29}, {29, 30}, {30, 29}, {30, 30}
    };

    int[][] monthIndexTable = LunaTable.build(1799, lastYear);

    /** The ten heavenly stems (천간). */
    String[] ganNames = {"갑", "을", "병", "정", "무", "기", "경", "신", "임", "계"};

    /** The twelve earthly branches (지지). */
    String[] jeeNames = {"자", "축", "인", "묘", "진", "사", "오", "미", "신", "유", "술", "해"};

    /** The animals of the twelve branches (띠). */
    String[] ddiNames = {"쥐", "소", "호랑이", "토끼", "용", "뱀", "말", "양", "원숭이", "닭", "개", "돼지"};
}
