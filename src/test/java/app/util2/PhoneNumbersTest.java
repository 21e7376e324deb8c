package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Numbers from contacts and the call log are normalized before they are matched. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersTest {

    @After
    public void forgetOwnNumber() {
        PhoneNumbers.cachedMyNumber = null;
    }

    @Test
    public void countryAndDialPrefixesAreStripped() {
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("+821012345678"));
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("00821012345678"));
        assertEquals("0212345678", PhoneNumbers.normalizeNumber("+82212345678"));
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("*23#01012345678"));
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("*7201012345678"));
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("01012345678#"));
        assertEquals("01012345678", PhoneNumbers.normalizeNumber("01012345678"));
    }

    @Test
    public void shortLocalNumbersTakeOwnPrefixAndOthersStayAsTheyAre() {
        PhoneNumbers.cachedMyNumber = "011";
        assertEquals("01191234567", PhoneNumbers.normalizeNumber("91234567"));

        assertEquals("-1", PhoneNumbers.normalizeNumber("-1"));           // private number
        assertEquals("", PhoneNumbers.normalizeNumber(""));
        assertEquals("+15551234567", PhoneNumbers.normalizeNumber("+15551234567"));
        assertEquals("112", PhoneNumbers.normalizeNumber("112"));         // emergency
        assertEquals("15881234", PhoneNumbers.normalizeNumber("15881234"));
    }
}
