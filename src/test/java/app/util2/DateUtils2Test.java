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
public class DateUtils2Test {

    private TimeZone saved;

    @Before
    public void seoul() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        DateUtils2.formatCache.clear();
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
        DateUtils2.formatCache.clear();
    }

    @Test
    public void serverTimesAreFormattedAndParsedInIso8601() {
        long t = 1_700_000_000_123L;   // 2023-11-15 07:13:20.123 in Seoul
        assertEquals("2023-11-15T07:13:20.123+0900", DateUtils2.formatIso8601(t, true));
        assertEquals("2023-11-15T07:13:20+0900", DateUtils2.formatIso8601(t, false));
        assertEquals(1_700_000_000_000L, DateUtils2.parseIso8601("2023-11-14T22:13:20+0000").getTime());
        assertNull(DateUtils2.parseIso8601("2023-11-14 22:13"));
        assertEquals("2023.11.15", DateUtils2.format(t, "yyyy.MM.dd"));
        assertNull(DateUtils2.format(t, (String) null));
        assertNull(DateUtils2.format((Date) null, "yyyy"));

        Date march = DateUtils2.buildDate(2024, 3, 1);
        Calendar c = Calendar.getInstance();
        c.setTime(march);
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, march.getTime() % 1000);
        assertEquals(2024, DateUtils2.getYear(march));
    }

    @Test
    public void formattersAreCachedPerThread() throws Exception {
        SimpleDateFormat here = DateUtils2.getFormatter("yyyy", Locale.US);
        assertSame(here, DateUtils2.getFormatter("yyyy", Locale.US));
        assertNotSame(here, DateUtils2.getFormatter("yyyy", Locale.KOREA));

        AtomicReference<SimpleDateFormat> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(DateUtils2.getFormatter("yyyy", Locale.US)));
        thread.start();
        thread.join();
        assertNotSame(here, other.get());
    }
}
