/*
 * Holds one mutable static log tag, readable and writable by any class.
 */
package debuglog.constants;

public abstract class LogConstants {
    public static String logTag;
}
