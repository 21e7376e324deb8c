/*
 * Receives a dialog outcome: whether it was confirmed, plus a second checked flag.
 */
package app.club.upload;

public interface OperationCallback {
    void onComplete(boolean confirmed, boolean checked);
}
