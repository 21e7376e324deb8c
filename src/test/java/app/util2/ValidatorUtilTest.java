package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorUtilTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertTrue(ValidatorUtil.isVersionGreater("1.10", "1.9"));
        assertTrue(ValidatorUtil.isVersionGreater("2.0.1", "2.0.0"));
        assertFalse(ValidatorUtil.isVersionGreater("1.2", "1.2"));
        assertFalse(ValidatorUtil.isVersionGreater("1.2.1", "1.2"));
        assertFalse(ValidatorUtil.isVersionGreater("1.9", "1.10"));
    }

    @Test
    public void mobileNumbersAreTold() {
        assertTrue(ValidatorUtil.isMobileNumber("01012345678"));
        assertFalse(ValidatorUtil.isMobileNumber("0212345678"));
    }
}
