/*
 * Runnable that calls onFileReady on a download task's listener with one file's data; DownloadTask
 * posts it before fetching.
 */
package app.story.download;

import com.skt.prod.cloud.model.FileData;

public class FileReadyNotifier implements Runnable {
    public final FileData data;
    public final FileDownloader.DownloadTask task;

    public FileReadyNotifier(FileDownloader.DownloadTask t, FileData d) {
        this.task = t;
        this.data = d;
    }

    @Override
    public void run() {
        this.task.listener.onFileReady(this.data);
    }
}
