/*
 * Renders an upload row whose file clashed with an existing one. Duplicate codes get a highlighted
 * duplicate message, and tapping a complete row restarts the upload from its UploadResult. The
 * cancel button is shown only in the failed and complete states. Error text is set first by the
 * base mapping, then by TransferErrorHolder, then by this class, and each later step overrides the
 * earlier one.
 */
package app.transfer.list.holder;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;

import app.action.ActivityActionRunner;
import app.base.activity.SelectableItem;
import app.transfer.result.UploadResult;
import app.transfer.ui.TransferStartListener;
import app.ui.label.model.TaggedRecord;

public class DuplicateHolder extends TransferErrorHolder {
    public interface DuplicateListener {
        kotlin.Unit startTransfer(UploadResult result);
    }

    public DuplicateListener listener;

    public DuplicateHolder(View view, DuplicateListener listener) {
        super(view);
        this.listener = listener;

    }

    @Override
    public void setRow(SelectableItem<TaggedRecord> record) {

        // This is hidden before super.setRow because the state method it calls (showFailed or
        // showComplete) turns the button back on. Hiding it afterwards would also remove it from
        // those two states.
        cancelButton.setVisibility(View.GONE);

        super.setRow(record);


    }

    @Override
    public void showError(int errorCode) {
        super.showError(errorCode);
        switch (errorCode) {
            case 51200:
            case 51300:
            case 63127:
            case 63128:
                statusView.setText(R.string.transfer_duplicate_file);
                // The point color overrides the red that the base showError applied.
                statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.point));
                break;
        }
    }

    @Override
    public void showFailed() {
        super.showFailed();
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPaused() {
        // Only an out-of-storage pause keeps its error text; any other pause is shown as waiting.
        if (transferInfo.result.code == 51101) {
            super.showPaused();
            // Keeps the paused layout and error text from super.showPaused, but replaces the red
            // pause label with the gray waiting label.
            setStatusText(R.string.transfer_wait);
        } else {
            super.showWaiting();
        }
    }

    @Override
    public void showComplete() {
        super.showComplete();

        cancelButton.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadResult uploadResult = (UploadResult) transferInfo.getResult();
                TransferStartListener startListener = (TransferStartListener) listener;
                androidx.fragment.app.FragmentActivity activity = startListener.fragment.getActivity();
                Runnable action = () -> startListener.startTransfer(uploadResult);
                ActivityActionRunner.INSTANCE.run(activity, action);
            }
        });
    }
}
