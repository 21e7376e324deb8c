/*
 * Lets callers ask whether a rationale should be shown for a given permission.
 */
package app.permission;

public interface PermissionRationale {
    boolean shouldShowRequestPermissionRationale( String permission);
}
