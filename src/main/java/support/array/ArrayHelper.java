package support.array;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/** Small array helpers. */
public class ArrayHelper {

    /** A new array holding first's elements followed by second's. */
    public static String[] concat(String[] first, String[] second) {
        return ArrayUtils.addAll(first, second);
    }

    /** Throws IllegalArgumentException when the array is null or holds a null element. */
    public static <T> T[] validate(T[] values) {
        return Validate.noNullElements(values);
    }
}
