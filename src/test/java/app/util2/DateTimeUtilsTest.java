package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private TimeZone saved;

    @Before
    public void seoul() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        DateTimeUtils.formatCache.clear();
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
        DateTimeUtils.formatCache.clear();
    }

    @Test
    public void serverTimesAreFormattedAndParsedInIso8601() {
        long t = 1_700_000_000_123L;   // 2023-11-15 07:13:20.123 in Seoul
        assertEquals("2023-11-15T07:13:20.123+0900", DateTimeUtils.formatIso8601(t, true));
        assertEquals("2023-11-15T07:13:20+0900", DateTimeUtils.formatIso8601(t, false));
        assertEquals(1_700_000_000_000L, DateTimeUtils.parseIso8601("2023-11-14T22:13:20+0000").getTime());
        assertNull(DateTimeUtils.parseIso8601("2023-11-14 22:13"));
        assertEquals("2023.11.15", DateTimeUtils.format(t, "yyyy.MM.dd"));
        assertNull(DateTimeUtils.format(t, (String) null));
        assertNull(DateTimeUtils.format((Date) null, "yyyy"));

        Date march = DateTimeUtils.buildDate(2024, 3, 1);
        Calendar c = Calendar.getInstance();
        c.setTime(march);
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, march.getTime() % 1000);
        assertEquals(2024, DateTimeUtils.getYear(march));
    }

    @Test
    public void formattersAreCachedPerThread() throws Exception {
        SimpleDateFormat here = DateTimeUtils.getFormatter("yyyy", Locale.US);
        assertSame(here, DateTimeUtils.getFormatter("yyyy", Locale.US));
        assertNotSame(here, DateTimeUtils.getFormatter("yyyy", Locale.KOREA));

        AtomicReference<SimpleDateFormat> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(DateTimeUtils.getFormatter("yyyy", Locale.US)));
        thread.start();
        thread.join();
        assertNotSame(here, other.get());
    }
}
