package module.app.core.view.dialog;

/**
 * Told which button of a dialog was pressed (a DialogInterface.BUTTON_* value).
 */
public interface OnButtonClickListener {
    void onClick(int which);
}
