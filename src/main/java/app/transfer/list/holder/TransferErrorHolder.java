/*
 * Adds the path, permission and storage error texts shared by the upload-side holders on top of
 * the base mapping. The base mapping runs first, so these codes override it and all other codes
 * keep the base text.
 */
package app.transfer.list.holder;

import android.view.View;

import com.skt.prod.cloud.R;

public abstract class TransferErrorHolder extends TransferItemHolder {
    public TransferErrorHolder(View view) {
        super(view);
    }

    @Override
    public void showError(int errorCode) {
        super.showError(errorCode);

        switch (errorCode) {
            case 51212:
                statusView.setText(R.string.transfer_error_file_invalid_path);
                break;

            case 51803:
                statusView.setText(R.string.transfer_error_path_over_max_length);
                break;

            case 51901:
            case 51902:
                statusView.setText(R.string.transfer_hidden_invalid_auth_and);
                break;

            // For 63102, the base default network-error text becomes the no-write-permission text.
            case 63102:
                statusView.setText(R.string.transfer_error_no_write_permission);
                break;

            case 63129:
                statusView.setText(R.string.transfer_error_not_enough_storage_space);
                break;
        }
    }
}
