/*
 * Callback receiving either an integer result code or a typed data payload.
 */
package app.api;

public interface ResultListener<DataType> {
    void onCode(int i);

    void onData(DataType dataType);
}
