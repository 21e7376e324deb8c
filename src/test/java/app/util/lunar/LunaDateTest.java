package app.util.lunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util2.DateTimeUtils;
import org.junit.Test;

public class LunaDateTest {

    private static LunaDate lunar(int year, int month, int day) throws Exception {
        return LunaDate.getYear(DateTimeUtils.buildDate(year, month, day));
    }

    @Test
    public void solarDatesTurnIntoLunarNewYear() throws Exception {
        LunaDate d = lunar(2024, 2, 10);
        assertEquals(2024, d.year);
        assertEquals(1, d.month);
        assertEquals(1, d.day);
        assertFalse(d.isLeaf);

        d = lunar(2023, 1, 22);
        assertEquals(2023, d.year);
        assertEquals(1, d.month);
        assertEquals(1, d.day);
    }

    @Test
    public void leapMonthIsMarked() throws Exception {
        LunaDate d = lunar(2023, 3, 22);
        assertEquals(2, d.month);
        assertEquals(1, d.day);
        assertTrue(d.isLeaf);
    }
}
