package app.business.recognition;

/**
 * Receives the result of the image recognition (the labels found in the user's photos), or the
 * error code when the request failed.
 */
public interface ObjectRecognitionObserver<T> {

    void onChanged(T result);

    void onError(int errorCode);
}
