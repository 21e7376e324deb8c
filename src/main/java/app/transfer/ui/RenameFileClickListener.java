/*
 * Renames an upload that is waiting in the transfer list. A click shows a text-input dialog
 * prefilled with the current name minus its extension. On confirm, a background task builds an
 * UploadItem with the new name plus the old extension and requests the folder on the server. If
 * the name is free, the task cancels the old transfer and enqueues the renamed one. While the task
 * runs a blocking dialog is shown, and unregisterFromActivity removes it when the task finishes or
 * is cancelled.
 */
package app.transfer.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.story.download.FileUploadTask;
import app.transfer.task.TransferTask;
import app.transfer.task.UploadItem;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.ui.label.model.TaggedRecord;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.FileUtils;
import app.util3.TaskRegistry;
import app.story.download.CloudTransferManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Renames file name of uploading file
 */
public class RenameFileClickListener implements DialogInterface.OnClickListener {

    public final TransferActionHandler host;
    public final TaggedRecord item;

    public RenameFileClickListener(TransferActionHandler host, TaggedRecord item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Taken once from the original name so the user edits only the base name; for example
        // "photo.jpg" is prefilled as "photo", and the extension is appended back to whatever is
        // typed.
        final String extension = FileUtils.getFileExtension(item.payload.fileName);

        final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(host.fragment);
        CancelableDialog confirm = CloudDialog.buildTextInputDialog(
                host.fragment.requireContext(),
                R.string.common_rename,
                R.string.file_input_name_desc,
                null,
                new CloudDialog.InputCallback() {
            @Override
            public void onInputConfirmed(
                    DialogInterface dialog, EditText edit, String input) {
                // An empty name starts no task.
                if (input.isEmpty()) {
                    return;
                }
                // The payload must be an UploadItem; any other payload fails this cast.
                final UploadItem uploadItem = (UploadItem) item.payload;
                final TaskRegistry.TaskGroup renameGroup = TaskRegistry.getOrCreateGroup(host.fragment);

                CancelableTask<Void, Void, OperationResult> renameTask =
                        new CancelableTask<Void, Void, OperationResult>() {

                    // Set in doInBackground and read in onPostExecute to choose the outcome.
                    public boolean alreadyExists = false;

                    // True when enqueuing the renamed item threw an exception.
                    public boolean queueFailed = false;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Cancelling the blocking dialog cancels this task with interruption,
                        // which ends in onCancelled.
                        host.fragment.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        });
                    }

                    @Override
                    public OperationResult doInBackground(Void... voids) {

                        // The new item is derived from uploadItem by passing the renamed file
                        // name, extension included, to withParentFolderName.
                        final UploadItem newItem = uploadItem
                                .withParentFolderName(FileUtils.appendExtension(input, extension));

                        final File f = new File(newItem.getFilePath());

                        final String exifCreateDate;
                        // A creation date is sent only for auto uploads of images or videos while
                        // auto categorization is on; every other item sends null.
                        if (newItem.autoUpload
                                && FileUploadTask.isImageOrVideo(f.getName())
                                && ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhotoVideoAutoCategorization()) {

                            long timestamp = FileUploadTask.resolveTimestamp(
                                    host.fragment.fileMetaLoader, f);

                            // Formats the resolved timestamp as an ISO-style date-time string with
                            // the default locale.
                            exifCreateDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0900",
                                    Locale.getDefault()).format(new Date(timestamp));

                        } else {
                            exifCreateDate = null;
                        }

                        // Passes the file length, the categorization flag and the optional date
                        // with the folder request; its result code decides whether the name is
                        // taken.
                        OperationResult folderResult = newItem.createFolderRequest(
                                newItem.getFileLength(),
                                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhotoVideoAutoCategorization(),
                                exifCreateDate);

                        // 51200: a file with this name already exists
                        alreadyExists = folderResult.result.code == 51200;

                        // When the name is taken, nothing is cancelled or queued, so the original
                        // transfer stays as it was.
                        if (!alreadyExists) {
                            // The old transfer is found by this fragment's scope and the item's
                            // createdAt, and is cancelled before the renamed item is queued.
                            CloudTransferManager.Holder.instance.cancel(host.fragment.getTransferScope(), item.createdAt);
                            try {
                                // The renamed item is always enqueued with the UPLOAD kind,
                                // whatever this fragment's scope is.
                                CloudTransferManager.Holder.instance.enqueueAll(
                                        TransferTask.Kind.UPLOAD,
                                        Collections.singletonList(newItem));
                            } catch (Exception ex) {
                                // On a failed enqueue the original item is queued again so the
                                // upload is not lost; a failure of that second attempt is ignored.
                                queueFailed = true;
                                try {
                                    CloudTransferManager.Holder.instance.enqueueAll(
                                            TransferTask.Kind.UPLOAD,
                                            Collections.singletonList(uploadItem));
                                } catch (Exception restoreEx) {
                                }
                            }
                        }

                        // onPostExecute decides from the two flags, not from this result.
                        return folderResult;
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        host.fragment.unregisterFromActivity();
                    }

                    @Override
                    public void onPostExecute(OperationResult result) {
                        super.onPostExecute(result);
                        // A taken name shows a toast and leaves the input dialog open for another
                        // try; a successful queue closes it; a failed queue leaves it open with no
                        // message.
                        if (alreadyExists) {
                            CloudToast.showResource(R.string.file_name_fail_already_desc,
                                    Toast.LENGTH_SHORT);
                        } else if (!queueFailed) {
                            Utilities.dismissQuietly(dialog);
                        }
                        // The blocking dialog is removed in every outcome.
                        host.fragment.unregisterFromActivity();
                    }
                };

                // Same sequence as other tasks on this screen: stopAndReturn, then registration in
                // the fragment's TaskRegistry group.
                renameTask.stopAndReturn();
                renameGroup.addTask(renameTask);
            }
        }, true, FileUtils.removeExtension(item.payload.fileName), extension);

        // The input dialog is registered in the fragment's group before it is shown.
        group.addTask(confirm);
        confirm.showDialog();
    }
}
