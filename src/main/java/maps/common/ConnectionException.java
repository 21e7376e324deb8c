package maps.common;

/**
 * Thrown when the map code of the services package can't be reached; carries the services
 * status code (com.google.android.gms.common.ConnectionResult).
 */
public final class ConnectionException extends Exception {

    public final int errorCode;

    public ConnectionException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
