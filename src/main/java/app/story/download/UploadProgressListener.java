package app.story.download;

import app.transfer.result.TaskResult;

public class UploadProgressListener implements TransferTask.TaskCallback {
    public final FileUploader.UploadTask uploadTask;

    public UploadProgressListener(FileUploader.UploadTask task) {
        this.uploadTask = task;
    }

    @Override
    public void onProgress(TransferTask task, int progress) {
        // Completed items count as 100 each, plus the current item's progress. processed is at least 1 because it
        // is incremented before the transfer starts. Example: progress 90, processed 2, 3 items
        // gives (100 + 90) / 3 = 63.
        int perc = (int) ((((float) (this.uploadTask.processed - 1)) * 100f + progress) / ((float) this.uploadTask.items.size()));
        FileUploader.UploadTask.publish(this.uploadTask, new Integer[]{Integer.valueOf(this.uploadTask.items.size()), Integer.valueOf(this.uploadTask.processed), Integer.valueOf(perc)});
    }

    @Override
    public void onSuccess(TransferTask task, TaskResult res) {
    }

    @Override
    public void onFailure(TransferTask task, TaskResult res) {
    }
}
