package app.cloud.client.main.ui.callback;

import app.callback.Callback;

/**
 * A file list page that shows the transfer messages (results, errors, cancels) addressed to it,
 * and a plain message naming a file.
 */
public interface FileFragment extends Callback {
    void showMessage(String message);
}
