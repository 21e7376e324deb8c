/*
 * Lets a host report whether selection is on and receive item action and move events, each paired
 * with a snack bar action listener.
 */
package app.base.activity;

import ui.snackbar.SnackBar;

/**
 * Callback interface for selection callback
 */
public interface SelectionCallback {
    boolean isSelectionEnabled();

    void onItemAction(String fileName, String fileExt, String owner, SnackBar.OnActionListener onActionListener);
    void onItemMoved(int fromPosition, int toPosition, SnackBar.OnActionListener onActionListener);
}
