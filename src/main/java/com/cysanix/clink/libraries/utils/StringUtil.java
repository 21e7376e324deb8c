package com.cysanix.clink.libraries.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Null-safe string helpers used by the components: a null or empty string counts as "null".
 */
public class StringUtil {

    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Returns "" for null, otherwise the value itself.
     */
    public static String replaceNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Throws NullPointerException when the value is null.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Replaces every occurrence of searchValue in source with replaceValue.
     */
    public static String replace(String source, String searchValue, String replaceValue) {
        if (isNull(source) || isNull(searchValue) || replaceValue == null) {
            return source;
        }
        return source.replace(searchValue, replaceValue);
    }

    public static String getStacktrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
