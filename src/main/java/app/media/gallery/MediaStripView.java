/*
 * Shows a horizontal, scrollable row of thumbnails bound to a MediaCursor, highlights the active
 * item and centres the row on it. The constructor fixes how many items fit across the screen (7 in
 * portrait, 15 in landscape) and from that the width of each item, which the adapter receives in
 * bind. The row is moved with scrollToProgress, which finds the current offset from the first
 * visible child. lockScroll freezes it: later progress updates are ignored, pending thumbnail work
 * is cancelled and images are cleared.
 */
package app.media.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.application.CloudApplication;

import app.cloud.dao.MediaDao;
import app.base.AppContext;
import e.a.a.a.a.b.browser.adapter.MediaAdapter;
import app.media.cursor.MediaCursor;
import app.startup.BaseCloudApplication;
import app.viewer.thumbnail.ThumbnailHolder;

/**
 * Horizontal strip of thumbnails
 */
@SuppressLint("ViewConstructor")
public class MediaStripView extends RecyclerView {

    /**
     * Listener invoked when user clicks on the thumbnail
     */
    public interface OnItemClickListener {
        void onItemClicked(MediaStripView strip, View view, int position);
    }

    /**
     * Index of the active item; bind and setActiveMediaDataIndex also copy it into the adapter's
     * selection, updateIndex only stores it and rebinds.
     */
    public int activeIndex; // Active item

    public MediaCursor mediaDataSource;
    public MediaDao dataProvider;
    /**
     * While true, scrollToProgress returns at once and onMeasure no longer forces the row height.
     */
    public boolean scrollingLocked = false;

    public MediaAdapter adapter;

    public LinearLayoutManager layoutManager;

    /**
     * Screen width divided by itemsPerScreen; the same value sets the adapter's item width and the
     * scroll arithmetic, which assumes every item is exactly this wide.
     */
    public float itemWidth;

    /** The screen fits that many itemsPerScreen */
    public int itemsPerScreen;

    public OnItemClickListener onItemClickedListener;

    public MediaStripView(Context context) {
        super(context);

        // Init linear layout manager
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);

        // Determine number of itemsPerScreen to squeeze on the screen
        int orientation = CloudApplication.getInstance().getResources().getConfiguration().orientation;
        // Read once at construction, so a later rotation does not change the item count for this
        // instance.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemsPerScreen = 15;
        } else {
            itemsPerScreen = 7;
        }

        // Determine thumbnail width
        DisplayMetrics metrics = ((BaseCloudApplication) AppContext.application).getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide portrait screen gives 1080 / 7 ≈ 154.29 pixels per item.
        itemWidth = ((float) metrics.widthPixels) / itemsPerScreen;

        this.adapter = new MediaAdapter();

        // Attach click handler
        this.adapter.clickHandler = (view, pos) -> {
            if (onItemClickedListener != null) {
                onItemClickedListener.onItemClicked(MediaStripView.this, view, pos);
            }
        };

        // Bind adapter to the recycler view
        setAdapter(this.adapter);
    }

    /**
     * @return current scroll position
     */
    private float getCurrentScroll() {
        float scroll;
        // Offset in pixels from item 0 to the left edge: first visible position times itemWidth,
        // plus the part of that child scrolled off to the left. With position 5, getLeft() = -40
        // and itemWidth 154.29 this gives 771.4 + 40 = 811.4; with no laid-out child it returns 0.
        int pos = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = layoutManager.findViewByPosition(pos);
        if (firstVisibleItem != null) {
            scroll = pos * itemWidth - firstVisibleItem.getLeft();
        } else {
            scroll = 0.0f;
        }
        return scroll;
    }

    public void lockScroll() {
        // Stops any fling before setting the lock, so the row does not keep moving after progress
        // updates start being ignored.
        stopScroll();
        scrollingLocked = true;

        if (adapter != null) {
            adapter.detached = true;
            for (ThumbnailHolder holder : adapter.holders) {
                holder.cancelPendingWork();
                holder.thumbnailView.clearImage();
            }
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void bind(MediaCursor dataSource, int activeIndex, MediaDao dataProvider) {
        this.activeIndex = activeIndex;
        this.mediaDataSource = dataSource;
        this.dataProvider = dataProvider;

        // Pass the data and the item width to the adapter
        adapter.dataSource = dataSource;
        adapter.itemWidth = itemWidth;
        adapter.imageLoader = dataProvider;
        adapter.notifyDataSetChanged();

        // Only a real index with a cursor updates the highlight and scrolls; -1 leaves both
        // unchanged.
        if (activeIndex > -1 && mediaDataSource != null) {
            if (adapter != null && adapter.selectedIndex != activeIndex) {
                adapter.selectedIndex = activeIndex;
                adapter.refreshHighlights();
            }

            // Puts the active item about mid-screen: index 10 with 7 items gives position 7; index
            // 2 gives -1, so no jump is made.
            int scrollIndex = activeIndex - itemsPerScreen / 2;
            if (scrollIndex >= 0) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Stores the index and rebinds all items, without touching the adapter's selection or the
     * scroll position.
     */
    public void updateIndex(int index) {
        activeIndex = index;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When unlocked, the height is forced to ceil(screen width / itemsPerScreen), so 1080 / 7
        // gives 155 pixels; the width spec is passed through unchanged.
        if (scrollingLocked) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            DisplayMetrics metrics = CloudApplication.getInstance().getResources().getDisplayMetrics();
            int itemHeight = (int) Math.ceil(((float) metrics.widthPixels) / itemsPerScreen);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Set the active media data index
     *
     * @param mediaDataIndex media data index
     */
    public void setActiveMediaDataIndex(int mediaDataIndex) {
        this.activeIndex = mediaDataIndex;

        // Skips the highlight refresh when the adapter already has this index selected.
        if (adapter != null && adapter.selectedIndex != activeIndex) {
            adapter.selectedIndex = activeIndex;
            adapter.refreshHighlights();
        }
    }

    /**
     * Set OnItemClickListener
     *
     * @param listener listener
     */
    public void setOnItemClickedListener(OnItemClickListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * Scroll so progress in thumbnails corresponds to specified value
     *
     * @param progress item position, can be fractional
     */
    public void scrollToProgress(float progress) {
        if (scrollingLocked) {
            return;
        }

        // item 0 starts at progress value 0
        // item 1 starts at progress value 1
        // etc..

        // progress value of the first visible item, corresponds to the left edge of the view
        float firstProgress = progress - (float) Math.floor(itemsPerScreen * 0.5f);
        int scrollValue = (int) (firstProgress * itemWidth);

        stopScroll();
        int pos = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = layoutManager.findViewByPosition(pos);
        // With no laid-out child, as with an empty cursor, no scroll happens; otherwise it scrolls
        // by the difference, e.g. round(1157 - 811.4) = 346 pixels.
        if (firstVisibleItem != null) {
            int offset = Math.round(scrollValue - getCurrentScroll());
            scrollBy(offset, 0);
        }
    }
}
