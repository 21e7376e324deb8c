/*
 * RecyclerView holder whose thumbnail cycles through a group of media. A ListLoadTask fills an
 * empty list from the database, decodes the current item's thumbnail on the shared executor, and
 * shows it on the main thread. When the group has more than one item, it posts a
 * NextThumbnailRunnable 200 ms later, which starts the load of the next item. loadTask and
 * delayedShow hold the running load and the pending step, and cancelPendingWork clears both, which
 * stops the cycle.
 */
package app.viewer.thumbnail;

import app.concurrent.ThreadFactoryBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;
import app.image.loader.cache.ImageCacheManager;
import app.cloud.dao.MediaDao;
import app.animation.BitmapData;
import app.media.gallery.ThumbnailView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Thumbnail item that cycles through the media of a group.
 */

public class ThumbnailHolder extends RecyclerView.ViewHolder {

    // Thumbnail 변경 Runnable
    public Runnable delayedShow;
    public ThumbnailLoadTask loadTask;
    /**
     * A single non-daemon, normal-priority worker shared by all holders, so thumbnail loads run
     * one after another in submission order.
     */
    public static ExecutorService EXECUTOR;

    static {
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        builder.setNameFormat("ThumbnailHolder-%d");
        builder.setDaemon(false);
        builder.setPriority(Thread.NORM_PRIORITY);
        EXECUTOR = Executors.newSingleThreadExecutor(builder.build());
    }

    public final ThumbnailView thumbnailView;
    public MediaDao dataSource;
    public MediaData currentMedia;
    public long currentMediaId = -1L;

    public ThumbnailHolder(ThumbnailView thumbnailView, MediaDao dataSource) {
        super(thumbnailView);
        this.thumbnailView = thumbnailView;
        this.dataSource = dataSource;
    }

    /**
     * Cancels the running load and removes the pending cycle step from the main handler. Removing
     * the step ends the cycle, because each completed load posts the next one.
     */
    public final void cancelPendingWork() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (delayedShow != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(delayedShow);
            delayedShow = null;
        }
    }

    public class ThumbnailLoadTask extends ExecutableTask<Void, Void, BitmapData> {
        public final MediaData media;
        public boolean emptyList;
        public int thumbnailSize;

        public ThumbnailLoadTask(boolean emptyList, MediaData media) {
            this.emptyList = emptyList;
            // The size is the view's layout width with a floor of 64, so match-parent and
            // wrap-content values (which are negative) and small widths still request 64.
            this.thumbnailSize = Math.max(thumbnailView.getLayoutParams().width, 64);
            int heightSize = Math.max(thumbnailView.getLayoutParams().height, 64);
            this.media = media;
        }

        @Override
        public BitmapData doInBackground(Void... nothings) {
            // A task cancelled before it starts skips the cache lookup entirely.
            if (isCancelled()) {
                return null;
            }
            BitmapData thumbnail = null;
            try {
                // ListLoadTask overrides getMedia to return the current list item instead of the
                // constructor's media.
                thumbnail = ImageCacheManager.getInstance().loadThumbnail(getMedia(), thumbnailSize);
                // A missing or invalid thumbnail after cancellation yields null, while a valid one
                // is still returned.
                if ((thumbnail == null || !thumbnail.isValid()) && isCancelled()) {
                    return null;
                }
            } catch (Exception e) {
            }
            return thumbnail;
        }

        @Override
        public void onPostExecute(BitmapData result) {
            super.onPostExecute(result);
            thumbnailView.setImage(result, emptyList);
        }

        public MediaData getMedia() {
            return media;
        }
    }

    public class ListLoadTask extends ThumbnailLoadTask {
        public ArrayList<MediaData> items;
        public int position;
        // Owning holder, used by NextThumbnailRunnable
        final ThumbnailHolder holder = ThumbnailHolder.this;

        public ListLoadTask(ArrayList<MediaData> items, int position, MediaData media) {
            // emptyList records whether the list was empty at construction, before doInBackground
            // may fill it.
            super(items.isEmpty(), media);
            this.items = items;
            this.position = position;
        }

        @Override
        public BitmapData doInBackground(Void... nothings) {
            // An empty list is filled from the database group for the media's user. If that is
            // empty too, the media alone becomes the list, so the list holds at least one item.
            if (items.isEmpty()) {
                String userId = media.getUserId();
                items = MediaDao.toMediaDataList(
                        MediaDao.queryDuplicateGroup(dataSource.getReadableDb(), userId, null));
                if (items.isEmpty()) {
                    items.add(media);
                }
            }
            return super.doInBackground(nothings);
        }

        @Override
        public void onPostExecute(BitmapData result) {
            super.onPostExecute(result);

            // A single-item group stays on its one thumbnail. Otherwise any pending step is
            // removed before a new one is posted, so at most one step per holder waits on the
            // handler.
            if (items.size() > 1) {
                if (delayedShow != null) {
                    CloudApplication.getInstance().getHandler().removeCallbacks(delayedShow);
                }
                // NextThumbnailRunnable copies this task's list and position, so a group fetched
                // from the database carries over to the next load without another query.
                delayedShow = new NextThumbnailRunnable(this);
                CloudApplication.getInstance().getHandler().postDelayed(delayedShow, 200);
            }
        }

        @Override
        public MediaData getMedia() {
            // position indexes items; NextThumbnailRunnable keeps it in range by wrapping modulo
            // the list size.
            return items.get(position);
        }
    }
}
