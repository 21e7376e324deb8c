/*
 * Advances a holder's thumbnail cycle. It starts a new list load for the next index on the shared
 * single-thread executor, wrapping to 0 after the last item; with 3 items, index 2 becomes 0.
 */
package app.viewer.thumbnail;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public class NextThumbnailRunnable implements Runnable {

    public final ThumbnailHolder.ListLoadTask prevTask;
    public ArrayList<MediaData> mediaList;
    public int index;

    public NextThumbnailRunnable(ThumbnailHolder.ListLoadTask prevTask) {
        this.prevTask = prevTask;
        mediaList = prevTask.items;
        index = prevTask.position;
    }

    @Override
    public void run() {
        int nextIndex = (index + 1) % mediaList.size();
        prevTask.holder.loadTask = prevTask.holder.new ListLoadTask(mediaList, nextIndex, prevTask.media);
        prevTask.holder.loadTask.executeOnExecutor(ThumbnailHolder.EXECUTOR);
    }
}
