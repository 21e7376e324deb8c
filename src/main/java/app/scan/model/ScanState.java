/*
 * Possible outcomes of a scan, from not started through success.
 */
package app.scan.model;

public enum ScanState {
    NOT_STARTED,
    STARTED,
    FAILURE,
    SUCCESS_NO_CHANGE,
    SUCCESS_HAS_CHANGE
}
