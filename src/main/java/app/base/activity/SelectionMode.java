/*
 * Two states a screen can be in: NORMAL or SELECTION.
 */
package app.base.activity;

public enum SelectionMode {
    NORMAL,
    SELECTION,
}
