/*
 * Feeds a RecyclerView strip of square thumbnails from a paged MediaCursor. onBindViewHolder binds
 * the item if it is already loaded. Otherwise it binds an empty holder, asks the cursor for the
 * item, and lets AdapterDataCallback rebind when the item arrives. bindHolder either shows a
 * cached bitmap or starts a load task on the shared holder executor, then wires taps to update
 * selectedIndex. Every holder created is kept in holders so that refreshHighlights can mark the
 * one at selectedIndex.
 */
package e.a.a.a.a.b.browser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.dao.MediaDao;
import app.content.model.MediaCategory;
import app.animation.BitmapData;
import app.image.loader.cache.ImageCacheManager;
import app.imageviewer.ListType;
import app.media.cursor.MediaCursor;
import app.media.gallery.MediaStripView;
import app.media.gallery.ThumbnailView;
import app.viewer.thumbnail.ThumbnailHolder;
import app.util.CloudUtils;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter {
    public interface ClickHandler {
        /** The item at position was tapped. */
        void onItemClick(View view, int position);
    }

    /**
     * onCreateViewHolder adds every holder it creates to this list. refreshHighlights walks this
     * list rather than asking the RecyclerView for its visible children.
     */
    public final ArrayList<ThumbnailHolder> holders = new ArrayList<>();
    public MediaDao imageLoader;
    public MediaCursor dataSource;
    public ClickHandler clickHandler;
    /**
     * The adapter position of the highlighted thumbnail. Taps set it from the tag on the tapped
     * view.
     */
    public int selectedIndex;
    public float itemWidth;
    /**
     * AdapterDataCallback checks this flag and ignores items that arrive once it is true.
     */
    public boolean detached = false;

    public MediaAdapter() {
        super();
        // Ids are plain positions (see getItemId), so an id follows the slot, not the media shown
        // in it.
        setHasStableIds(true);
    }

    public final void bindHolder(ThumbnailHolder holder, int pos, MediaData item) {
        // A null item cancels any running load and resets the view, so a recycled holder stops
        // showing its old media.
        if (item == null) {
            holder.cancelPendingWork();
            holder.currentMedia = null;
            holder.currentMediaId = -1;
            holder.thumbnailView.reset();
        } else if (holder.currentMedia == null || !CloudUtils.sameMedia(holder.currentMedia, item) || holder.currentMediaId != item.getUniqueId()) {
            holder.cancelPendingWork();
            holder.currentMedia = item;
            holder.currentMediaId = item.getUniqueId();
            if (item.getCategory() == MediaCategory.VIDEO) {
                holder.thumbnailView.setVideoMarkVisibility(View.VISIBLE);
            } else {
                holder.thumbnailView.setVideoMarkVisibility(View.INVISIBLE);
            }
            // The thumbnail size comes from the view's measured width, and the cache key depends
            // on both the item and that size.
            int targetSize = ImageCacheManager.getInstance().getThumbnailSize(holder.thumbnailView.getMeasuredWidth());
            final String key = ImageCacheManager.getInstance().keyFor(item, targetSize);
            BitmapData bitmap = ImageCacheManager.getInstance().getCached(key);
            // On a cache hit the image appears at once. A gallery item with two or more siblings
            // still starts a list load task.
            if (bitmap != null && bitmap.isValid()) {
                holder.thumbnailView.setImage(bitmap, true);
                if (holder.currentMedia.getSiblingCount() >= 2 && holder.currentMedia.getListType() == ListType.GALLERY) {
                    holder.loadTask = holder.new ListLoadTask(new ArrayList<>(), 0, holder.currentMedia);
                    holder.loadTask.executeOnExecutor(ThumbnailHolder.EXECUTOR);
                }
            } else {
                // On a cache miss the old image is cleared first, so the reused view shows nothing
                // stale while loading. Gallery groups load through ListLoadTask and other items
                // through ThumbnailLoadTask.
                holder.thumbnailView.clearImage();
                if (holder.currentMedia.getSiblingCount() >= 2 && holder.currentMedia.getListType() == ListType.GALLERY) {
                    holder.loadTask = holder.new ListLoadTask(new ArrayList<>(), 0, holder.currentMedia);
                } else {
                    holder.loadTask = holder.new ThumbnailLoadTask(false, holder.currentMedia);
                }
                holder.loadTask.executeOnExecutor(ThumbnailHolder.EXECUTOR);
            }
        }
        // This runs on every path, including the unchanged-media case, so highlights match
        // selectedIndex after each bind.
        refreshHighlights();
        // The listener reads this tag instead of capturing pos. For example, if a view is rebound
        // to position 3, a tap sets selectedIndex to 3.
        holder.thumbnailView.setTag(pos);
        if (item != null) {
            holder.thumbnailView.setOnClickListener(v -> {
                selectedIndex = (int) v.getTag();
                refreshHighlights();
                if (clickHandler != null) {
                    int position = selectedIndex;
                    // The strip passes the tap on to its listener, which moves the viewer's pager
                    clickHandler.onItemClick(v, position);
                }
            });
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final ThumbnailHolder holderImpl = (ThumbnailHolder) holder;
        // With no cursor, slots are bound empty; getItemCount also returns 0 in that case.
        if (dataSource == null) {
            bindHolder(holderImpl, pos, null);
        } else {
            MediaData item = dataSource.getItem(pos);
            bindHolder(holderImpl, pos, item);
            // When an item is not loaded yet, the holder is shown empty now. The callback fills it
            // in only if the holder still shows pos when the item arrives.
            if (item == null)
                dataSource.requestItem(pos, new AdapterDataCallback(this, holderImpl));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // The count is the cursor's current window size, or 0 when there is no cursor.
        return dataSource != null ? dataSource.getCurrentWindow() : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int pos) {
        return pos;
    }

    public final void refreshHighlights() {
        for (ThumbnailHolder holder : holders) {
            // Holders with no position report NO_POSITION (-1), so they are unhighlighted unless
            // selectedIndex is -1.
            if (holder.getAdapterPosition() == selectedIndex)
                holder.thumbnailView.setHighlightVisibility(View.VISIBLE);
            else
                holder.thumbnailView.setHighlightVisibility(View.INVISIBLE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        ThumbnailView view = new ThumbnailView(context);
        // itemWidth is truncated to an int for both sides, giving square cells; for example, 120.7
        // becomes 120 by 120.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) itemWidth, (int) itemWidth));
        ThumbnailHolder holder = new ThumbnailHolder(view, imageLoader);
        holders.add(holder);

        return holder;
    }
}
