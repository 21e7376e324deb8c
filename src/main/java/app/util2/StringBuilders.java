package app.util2;

import java.util.Locale;

/**
 * Shorthands for building strings from several parts.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A StringBuilder holding the parts one after another (null parts as "null"). */
    public static StringBuilder builder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** The parts joined into one string. */
    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    /** String.format in the root locale, so numbers never take a device's digits. */
    public static String format(String format, Object... args) {
        return String.format(Locale.ROOT, format, args);
    }

    /** Appends the parts to sb, one after another, and returns sb. */
    public static StringBuilder concat(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
