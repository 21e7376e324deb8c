package app.util3;

import java.util.regex.Pattern;

/**
 * Checks of what a user typed as a contact: a Korean mobile number or an e-mail address.
 */
public final class InputPatternChecker {

    /** 010, 011, 016, 017, 018 or 019, then 3 or 4 digits, then 4 digits; dashes optional. */
    public static final Pattern MOBILE = Pattern.compile("^01[016789]-?\\d{3,4}-?\\d{4}$");

    /** local@domain.tld, with the usual characters on each side. */
    public static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    private InputPatternChecker() {
    }

    /** Whether text is a Korean mobile number; null is not. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    /** Whether text is an e-mail address; null is not. */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
