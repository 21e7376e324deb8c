package app.util2;

/**
 * Phone numbers as the contact screens show them.
 */
public final class PhoneNumberUtilEx {
    private PhoneNumberUtilEx() {
    }

    /** The number with the usual separators of its kind (mobile, area, representative). */
    public static String formatNumber(String number) {
        return PhoneNumbers.formatPhoneNumber(number);
    }
}
