/*
 * Checked exception raised when a year or month index leaves the lunar tables.
 */
package app.util.lunar;

public class LunaDateException extends Exception {
}
