/*
 * Base row holder for the transfer list. It binds a SelectableItem whose data is a TaggedRecord
 * carrying a TransferTask, then draws the row for the task's state through showWaiting,
 * showPaused, showComplete, showFailed or the inline progress branch. Each of the four show
 * methods stops progress polling, sets visibilities, sets the message where the state has one,
 * sets the status label and finally calls updateBottomInfo. While a task is in progress,
 * ProgressHandler polls CloudTransferManager every 300 ms and only ever raises the progress bar.
 * Subclasses override the show methods and the error mappings, calling super first and then
 * overwriting text, color or click handling.
 */
package app.transfer.list.holder;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;
import app.content.model.MediaCategory;
import app.story.download.CloudTransferManager;
import app.story.download.TransferStatus;
import app.transfer.result.TaskResult;
import app.transfer.task.TransferTask;
import app.ui.label.model.TaggedRecord;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.DateTimeUtils;
import image.loader.ImageManager;

import java.lang.ref.WeakReference;

public abstract class TransferItemHolder extends RowViewHolder<TaggedRecord, SelectableItem<TaggedRecord>> {
    /**
     * Read once when the class loads, from the application's string resources; showComplete
     * formats the completion time with it.
     */
    public static final String dateFormat = CloudApplication.getInstance().getString(R.string.cal_mmddhhmm_and);
    public final TextView fileNameView;
    public final TextView completeTimeView;
    public final ImageView completeCheckIcon;
    public final TextView statusView;
    public final ProgressBar progressBar;
    public final TextView fileSizeView;
    public final ImageView videoIconView;
    public final RoundedRectImageView iconView;

    public final View bottomInfoContainer;
    public final ImageView cancelButton;

    /**
     * There is one handler per holder. Every rebind and every non-progress state cancels it, so
     * only the current binding polls.
     */
    public final ProgressHandler handler;
    /**
     * May be null, in which case the cancel button does nothing. Subclasses that declare their own
     * field named listener hide this one, and the cancel button always reads this field.
     */
    public CancelListener listener;

    /**
     * Holds the createdAt of the bound record, or -1 before the first bind. It decides whether
     * setRow reloads the name, size and icon, and it is the key for the progress lookup.
     */
    public long itemId = -1;


    public interface CancelListener {
        void onCancel(TransferItemHolder holder, TaggedRecord transfer);
    }

    public TaggedRecord item;
    /**
     * A snapshot of item taken when polling starts; polling stops once item refers to a different
     * object.
     */
    public TaggedRecord lastItem;
    public TransferTask transferInfo;
    /**
     * The highest value seen in the current polling run; it is reset to 0 when a run starts or
     * stops.
     */
    public int progress = 0;

    /**
     * Holds the holder only through a WeakReference, so queued messages do not keep it reachable.
     * Messages that arrive after the holder is gone are dropped.
     */
    public static final class ProgressHandler extends Handler {
        public final WeakReference<TransferItemHolder> holder;
        public boolean cancelled = false;



        public ProgressHandler(TransferItemHolder holder) {
            this.holder = new WeakReference<>(holder);
        }

        public void cancel() {
            cancelled = true;
            removeMessages(1);
        }

        @Override
        public void handleMessage(Message msg) {
            // cancel removes only what-1 messages, so this flag is also what drops a pending
            // what-0 start message.
            if (cancelled) {
                return;
            }

            TransferItemHolder holder = this.holder.get();
            if (holder != null)
                TransferItemHolder.dispatchMessage(holder, msg);
        }


    }


    /**
     * Looks up every child view once. The progress bar's range is fixed to 0..100, and the cancel
     * button reports whichever item is bound at click time.
     */
    public TransferItemHolder(View view) {
        super(view);

        fileNameView = view.findViewById(R.id.tv_filename);

        bottomInfoContainer = view.findViewById(R.id.bottom_info_container);
        completeTimeView = bottomInfoContainer.findViewById(R.id.transfer_complete_time);
        fileSizeView = bottomInfoContainer.findViewById(R.id.tv_filesize);
        progressBar = bottomInfoContainer.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        statusView = bottomInfoContainer.findViewById(R.id.tv_transfer_status_description);

        completeCheckIcon = view.findViewById(R.id.iv_complete_check_icon);
        cancelButton = view.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(TransferItemHolder.this, item);
                }
            }
        });
        iconView = view.findViewById(R.id.iv_icon);
        videoIconView = view.findViewById(R.id.iv_video_icon);


        handler = new ProgressHandler(this);
    }

    @Override
    public void setRow(SelectableItem<TaggedRecord> record) {
        this.row = record;


        // Stops polling for the previous binding before anything is rebound; the progress branch
        // below restarts it.
        this.handler.cancel();

        // A matching createdAt means the same record is being rebound. In that case the name, size
        // and icon stay as they are, and only the item and task references are refreshed.
        if (this.itemId != record.data.createdAt) {
            this.item = record.data;
            this.transferInfo = item.payload;
            this.itemId = item.createdAt;
            this.fileNameView.setText(transferInfo.fileName);
            this.fileSizeView.setText(Utilities.formatFileSize(transferInfo.fileSize));
            ImageManager.cancelLoad(iconView);

            videoIconView.setVisibility(View.GONE);
            ImageManager.loadFileIcon(MediaCategory.fromExtension(transferInfo.fileName), false,
                    iconView, videoIconView, transferInfo.getLocation());
        } else {
            this.item = record.data;
            this.transferInfo = item.payload;
        }

        // Click state is reset before the state methods run because subclasses install their own
        // click listeners inside them.
        itemView.setOnClickListener(null);
        itemView.setClickable(false);
        itemView.setBackgroundResource(R.drawable.transfer_list_item_bg_selector);

        switch (transferInfo.state) {
            case QUEUED:
                showWaiting();
                break;
            case PAUSED:
                showPaused();
                break;
            case SUCCESS:
                showComplete();
                break;
            case FAILURE:
                showFailed();
                break;
            case PROGRESS:
                // cancel above set the flag, so it is cleared here before message 0 starts a new
                // polling run.
                this.handler.cancelled = false;
                this.handler.sendEmptyMessage(0);

                fileNameView.setVisibility(View.VISIBLE);
                completeTimeView.setVisibility(View.GONE);
                fileSizeView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(true);
                statusView.setVisibility(View.GONE);
                completeCheckIcon.setVisibility(View.GONE);

                setStatusText(R.string.transfer_progress);
                updateBottomInfo();
                break;
        }

    }

    /**
     * Sets red first, then a text for the code. Any unlisted code, including 0, gets the
     * network-error text. Subclasses call this first and then overwrite the text.
     */
    @SuppressWarnings("WeakerAccess")
    public void showError(int errorCode) {
        statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
        switch (errorCode) {
            case 51105:
                statusView.setText(R.string.transfer_error_disk_not_exist);
                break;

            case 51201:
            case 101003:
                statusView.setText(R.string.transfer_error_file_over_max_4_size_error);
                break;

            case 51202:
            case 101012:
                statusView.setText(R.string.transfer_filesize_zero_desc_and);
                break;

            case 51203:
            case 51208:
            case 51209:
            case 51303:
            case 51308:
            case 51309:
                statusView.setText(R.string.transfer_filename_invalid_type_and);
                break;

            case 51205:
            case 101001:
                statusView.setText(R.string.transfer_search_fail_file_desc_and);
                break;

            case 51304:
                statusView.setText(R.string.transfer_error_invalid_access_file);
                break;

            case 51305:
                statusView.setText(R.string.transfer_error_folder_not_save);
                break;

            case 63101:
                statusView.setText(R.string.transfer_error_share_folder_not_exist);
                break;

            case 63126:
                statusView.setText(R.string.transfer_error_detect_audio_file);
                break;

            case 101013:
                statusView.setText(R.string.transfer_error_invalid_secret_token);
                break;

            default:
                statusView.setText(R.string.common_network_error_and);
                break;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void showPausedError(int errorCode) {

        statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));

        switch (errorCode) {
            case 51101:
            case 101010:
                statusView.setText(R.string.transfer_error_not_enough_storage_space);
                break;

            case 51800:
                statusView.setText(R.string.transfer_error_operation_already_progressing);
                break;
            case 51802:
                statusView.setText(R.string.transfer_upload_already_file_desc_and);
                break;

            case 101004:
            case 101005:
                // Empty text lets updateBottomInfo hide the bottom area when nothing else in it is
                // visible.
                statusView.setText("");
                break;

            case 101008:
                statusView.setText(R.string.transfer_error_terminate_when_progress);
                break;

            case 9000:
                statusView.setText(R.string.transfer_error_under_construction);
                break;

            case 106:
                statusView.setText(R.string.transfer_error_socket_timeout);
                break;

            default:
                statusView.setText(R.string.transfer_error_unknown_server);
                break;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setStatusText(int id) {

        // This label is separate from statusView and is looked up on every call. Its color follows
        // the string id, and unlisted ids are shown in gray.
        TextView status = itemView.findViewById(R.id.tv_transfer_status);
        status.setText(id);

        int colorId;
        switch (id) {
            case R.string.common_complete:
                colorId = R.color.point;
                break;

            case R.string.common_fail:
                colorId = R.color.red;
                break;

            case R.string.transfer_wait:
                colorId = R.color.gray_5;
                break;


            case R.string.transfer_progress:
                colorId = R.color.point;
                break;

            case R.string.transfer_pause:
                colorId = R.color.red;
                break;

            default:
                colorId = R.color.gray_5;
                break;
        }


        status.setTextColor(ContextCompat.getColor(itemView.getContext(), colorId));
    }

    @SuppressWarnings("WeakerAccess")
    public void showFailed() {
        handler.cancel();
        fileNameView.setVisibility(View.VISIBLE);
        completeTimeView.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setEnabled(false);
        statusView.setVisibility(View.VISIBLE);
        // Runs after statusView is made visible and before updateBottomInfo, so the error text is
        // already set when the bottom area is checked.
        showError(transferInfo.result.code);
        completeCheckIcon.setVisibility(View.GONE);

        setStatusText(R.string.common_fail);
        updateBottomInfo();
    }

    @SuppressWarnings("WeakerAccess")
    public void showPaused() {
        handler.cancel();
        fileNameView.setVisibility(View.VISIBLE);
        completeTimeView.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setEnabled(false);
        statusView.setVisibility(View.VISIBLE);
        // For 101004 or 101005 the text is empty. Because size, time and progress are also hidden
        // here, updateBottomInfo then hides the whole bottom area.
        showPausedError(transferInfo.result.code);
        completeCheckIcon.setVisibility(View.GONE);

        setStatusText(R.string.transfer_pause);
        updateBottomInfo();

    }

    @SuppressWarnings("WeakerAccess")
    public void showWaiting() {
        handler.cancel();
        fileNameView.setVisibility(View.VISIBLE);
        completeTimeView.setVisibility(View.GONE);
        // Waiting rows show the file size in place of a status message.
        fileSizeView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setEnabled(true);
        statusView.setVisibility(View.GONE);
        completeCheckIcon.setVisibility(View.GONE);

        setStatusText(R.string.transfer_wait);
        updateBottomInfo();

    }

    @SuppressWarnings("WeakerAccess")
    public void showComplete() {
        handler.cancel();
        fileNameView.setVisibility(View.VISIBLE);
        completeTimeView.setVisibility(View.VISIBLE);
        TaskResult result = transferInfo.getResult();
        // The completion time is shown only for result code 0; any other code formats 0L instead.
        completeTimeView.setText(DateTimeUtils.format(result.code == 0 ? result.completeTime : 0L, dateFormat));
        fileSizeView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.setEnabled(false);
        statusView.setVisibility(View.GONE);
        // statusView stays hidden, but this call still lets subclasses react to the code. For
        // example, RenameHolder installs its rename click inside its showError.
        showError(transferInfo.result.code);
        completeCheckIcon.setVisibility(View.VISIBLE);

        setStatusText(R.string.common_complete);
        updateBottomInfo();

    }

    /**
     * Shows the bottom area when the progress bar is visible, or when status, size or completion
     * time is both visible and non-empty. For example, a paused row with empty status text hides
     * the area.
     */
    public final void updateBottomInfo() {
        if (progressBar.getVisibility() == View.VISIBLE
                || (statusView.getVisibility() == View.VISIBLE && !CharSequenceUtil.isEmpty(statusView.getText()))
                || (fileSizeView.getVisibility() == View.VISIBLE && !CharSequenceUtil.isEmpty(fileSizeView.getText()))
                || (completeTimeView.getVisibility() == View.VISIBLE && !CharSequenceUtil.isEmpty(completeTimeView.getText())))
            bottomInfoContainer.setVisibility(View.VISIBLE);
        else
            bottomInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Static entry point used by ProgressHandler, which reaches the holder only through its weak
     * reference.
     */
    public static void dispatchMessage(TransferItemHolder holder, Message msg) {
        holder.updateProgress(msg);

    }

    /**
     * Message 0 starts a run: it snapshots the item, resets progress and queues message 1. Message
     * 1 is one poll. It ends the run if the holder was rebound to another item or the task left
     * PROGRESS. Otherwise it reads the task's retryCount from the manager's transferMap by itemId,
     * keeps the larger of that value and progress, sets the bar and schedules itself again 300 ms
     * later.
     */
    public final void updateProgress(Message msg) {
        CloudTransferManager transferManager = CloudTransferManager.Holder.instance;
        switch (msg.what) {
            case 0:
                this.lastItem = this.item;
                this.progress = 0;
                handler.sendEmptyMessage(1);
                break;

            case 1:

                if (this.item != this.lastItem) {
                    this.progress = 0;
                    return;
                }

                if (this.transferInfo.state != TransferStatus.PROGRESS) {
                    // finished;
                    this.progress = 0;
                    return;
                }

                TransferTask task = transferManager.transferMap.get(this.itemId);
                // A task missing from the map counts as 0, so the bar keeps its current value.
                int transferred = task != null ? task.retryCount : 0;

                // Progress never goes down within a run: readings of 40 and then 30 leave the bar
                // at 40.
                if (transferred > this.progress) {
                    this.progress = transferred;
                }

                progressBar.setProgress(progress);

                Message message = handler.obtainMessage(1);
                // The run continues only through this self-scheduling, and handler.cancel removes
                // the queued message.
                handler.sendMessageDelayed(message, 300);

                break;
        }
    }
}
