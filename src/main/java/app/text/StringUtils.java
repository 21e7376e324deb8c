package app.text;

/**
 * Joins parts into one string without separators; a null part is written as "null".
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
