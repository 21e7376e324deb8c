package maps.fragment.model;

/**
 * Unchecked wrapper for a failed call to the remote map (a binder RemoteException).
 */
public final class MapsException extends RuntimeException {

    public MapsException(Throwable cause) {
        super(cause);
    }
}
