/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package debuglog.report;

public interface DebugLogCallback {
}
