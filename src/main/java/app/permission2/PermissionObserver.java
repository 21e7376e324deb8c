package app.permission2;

/**
 * Declares no methods. PermissionManager implements it as a marker.
 */
public interface PermissionObserver {
}
