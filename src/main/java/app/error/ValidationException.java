/*
 * A checked exception constructed from an array of PermissionManager.Permission values; it keeps
 * no fields.
 */
package app.error;

import app.permission2.PermissionManager;

public class ValidationException extends Exception {

    public ValidationException(PermissionManager.Permission[] permissions) {

    }
}
