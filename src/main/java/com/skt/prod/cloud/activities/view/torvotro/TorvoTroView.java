package com.skt.prod.cloud.activities.view.torvotro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.calendar.grid.DayGrid;
import app.calendar.grid.GridSet;
import app.club.ClubMediaManager;
import app.cloud.dao.MediaDao;
import app.core.base.common.ui.media.view.calendar.thumbnail.DateSlot;
import app.gallery.thumbnail.DateInfoCell;
import app.gallery.thumbnail.PickerThumbnailView;
import app.gallery.thumbnail.ThumbnailContainer;
import app.media.cache.DragSelection;
import app.media.cache.GestureState;
import app.media.cache.LoadCompleteListener;
import app.media.cache.LoadRequest;
import app.media.cache.MediaSource;
import app.media.cache.ReloadCompleteListener;
import app.media.cache.ResultCallback;
import app.media.cache.SlotLoadTask;
import app.media.cache.ThumbnailMeasureLayout;
import app.media.cache.ThumbnailScaleListener;
import app.media.cache.ThumbnailScrollView;
import app.media.cache.ThumbnailTouchListener;
import app.media.cache.ThumbnailGridTouchListener;
import app.media.cache.TorvoTroMode;
import app.media.cache.ZoomAnimator;
import app.anim.AnimManager;
import app.anim.ViewAnimState;
import app.media.cache.SlideOffsetListener;
import app.thumbnail.slot.Slot;
import app.thumbnail.slot.SlotMap;
import app.torvotro.listener.DoneListener;
import app.torvotro.listener.EmptyListener;
import app.torvotro.listener.MarkerListener;
import app.torvotro.listener.ModeChangeListener;
import app.torvotro.listener.PageChangeListener;
import app.torvotro.listener.RectChangeListener;
import app.torvotro.listener.ThumbnailClickListener;
import app.torvotro.listener.TouchListener;
import app.widget.browser.OnPrepareImageViewAnimListener;
import app.widget.browser.OnScaleStatusChangedListener;
import e.a.a.b.a.support.ExecutableTask;
import support.collection.ItemIndex;

/**
 * The gallery grid: lays out the media of a data source as thumbnail cells grouped by date
 * (positions from a {@link SlotMap} built for the current {@link DayGrid}), scrolls them in a
 * {@link ThumbnailScrollView}, binds only the cells in view, loads media pages as they come into
 * view, switches grids on pinch, and keeps the selection (tap, date-header tap, drag selection,
 * select all) in SELECTOR mode.
 */
public class TorvoTroView extends FrameLayout {

    /** What the current gesture does. */
    public enum TouchMode {
        NORMAL, SCALE, DRAG_SELECTION
    }

    /** Called when a slot map for a grid has been built. */
    public interface SlotMapCallback {
        void onSlotMapLoaded(SlotMap subMap, ItemIndex<MediaData> index, Set<Long> dates, Set<String> tags,
                ThumbnailContainer container);
    }

    /** Cell click target set on every cell. */
    public interface ThumbnailClickHandler extends ThumbnailContainer.ThumbnailClickListener {
        void onThumbnailClicked(ThumbnailContainer container);
    }

    /** Items the host had selected before the browser opened. */
    public interface PreparedSelection {
        void onMediaRemoved(MediaData media);

        boolean allowsRemoval();

        /** Whether the host had the item selected; it is shown selected once its page loads. */
        boolean isPrepared(MediaData media);
    }

    public interface OnResultCallback {
        void onResult(Bitmap bitmap);
    }

    /** Callbacks of one viewer animation. */
    public static class CallbackHolder {
        public final TorvoTroView browser;
        public OnResultCallback resultCallback;
        public ViewAnimState.UpdateListener updateListener;

        public CallbackHolder(TorvoTroView browser) {
            this.browser = browser;
        }
    }

    /** The selected items in selection order, and the items waiting to be selected once loaded. */
    public static class SelectionState {
        public final LinkedHashSet<MediaData> selected = new LinkedHashSet<>();
        public final HashSet<MediaData> pending = new HashSet<>();

        public boolean isSelected(MediaData media) {
            return media != null && selected.contains(media);
        }

        /** Position in selection order (as in getSelectedItems), or -1. */
        public int getSelectionIndex(MediaData media) {
            return media == null ? -1 : getSelectedItems().indexOf(media.getTimestamp());
        }

        /** The timestamps of the selected items in selection order; slots match on them. */
        public List<Long> getSelectedItems() {
            ArrayList<Long> keys = new ArrayList<>();
            for (MediaData item : selected) {
                keys.add(item.getTimestamp());
            }
            return keys;
        }

        public void select(MediaData media) {
            if (media != null) {
                selected.add(media);
                pending.remove(media);
            }
        }

        public void remove(MediaData media) {
            selected.remove(media);
        }

        public int selectedCount() {
            return selected.size();
        }

        public boolean containsPending(MediaData media) {
            return pending.contains(media);
        }

        public void clear() {
            selected.clear();
            pending.clear();
        }
    }

    /** Date header rows of the current map, for the date shown while scrolling. */
    public class DateSections {
        /** Slot index of the row at the given grid offset, or -1 when no map, no date headers or no row is there. */
        public int findSection(float offset) {
            if (currentSlotMap == null || offset < 0 || currentSlotMap.layout.granularity == DayGrid.Granularity.NONE) {
                return -1;
            }
            return currentSlotMap.getIndexForOffset(offset);
        }
    }

    // Data
    public final MediaDao mediaDao;
    public final String statName;
    public LoadRequest loadRequest;
    public MediaSource dataSource;
    public int pageSize = 60;
    /** Whether the async source holds pages after those it has loaded. */
    public boolean hasNextPage;
    public final int cacheMultiplier;
    public final SelectionState selectionState = new SelectionState();
    public boolean limitSelection;
    public int maxSelectionCount = Integer.MAX_VALUE;
    public final boolean useSelectionOrder;
    public PreparedSelection preparedSelection;
    public Slot pendingSlot;
    public final Set<Long> queuedIds = new HashSet<>();
    public final Set<Long> failedIds = new HashSet<>();

    // Layout
    public final GridSet layoutConfig;
    public SlotMap currentSlotMap;
    public SlotMap nextSlotMap;
    public SlotMap prevSlotMap;
    public final DateSections dateSections = new DateSections();
    public final ThumbnailMeasureLayout scrollView;
    public final FrameLayout contentLayout;
    public final FrameLayout headerContainer;
    public final View[] columnLayouts;
    public View effectView;
    public View headerView;
    public boolean headerEnabled = true;
    public int bottomRoom;
    public final SparseArray<ThumbnailContainer> visibleThumbnails = new SparseArray<>();
    public final ArrayList<ThumbnailContainer> recycledThumbnails = new ArrayList<>();
    public final Set<Integer> loadingPages = new HashSet<>();

    // Floating views
    public final FrameLayout fastScrollerContainer;
    public final View fastScroller;
    public float fastScrollerTopMargin;
    public float fastScrollerBottomMargin;
    public final boolean fastScrollerEnabled;
    public final DateIndicatorView dateIndicatorView;
    public final View dateIndicator;
    public final TextView stickyDateBar;
    public Runnable dateIndicatorHideRunnable;
    public Runnable scrollToAction;
    public boolean showStickyDateBar;
    private final boolean stickyDateBarEnabled;
    public float stickyDateBarHeight;
    public final TextView footerView;
    public final ProgressView progressView;
    public boolean showProgress = true;
    public boolean showDateThumbnailCount;
    public boolean floatingViewsShown = true;

    // State
    public TorvoTroMode browserMode = TorvoTroMode.BROWSER;
    public boolean pickerMode;
    public boolean enableLongClick = true;
    public TouchMode touchMode = TouchMode.NORMAL;
    public boolean touchLocked;
    public boolean isPreparing;
    public boolean isScrolling;
    public boolean isSlotMapDirty;
    public boolean isUpdatingThumbnails;
    public boolean isScaling;
    public boolean imageViewAnimating;
    public boolean released;
    public boolean paused;
    public boolean focused = true;
    public boolean nextLoadingLock;
    public boolean prevLoadingLock;
    public ThumbnailContainer selectedContainer;
    public DragSelection dragSelectionState;
    public GestureState scaleSession;
    public final ZoomAnimator touchGestureState = new ZoomAnimator();
    public final ScaleGestureDetector scaleGestureDetector;
    public final ThumbnailGridTouchListener gridTouchListener;
    public boolean routeToChildren;
    public View imageViewer;

    // Listeners
    public TouchListener browserTouchListener;
    public MarkerListener markerListener;
    public EmptyListener scaleStatusListener;
    public OnScaleStatusChangedListener scaleStatusChangedListener;
    public OnPrepareImageViewAnimListener prepareImageViewAnimListener;
    public DoneListener selectionChangedListener;
    public ThumbnailClickListener mediaClickListener;
    public ThumbnailClickListener longPressListener;
    public ModeChangeListener modeChangeListener;
    public RectChangeListener scrollChangedListener;
    public final ArrayList<PageChangeListener> pageChangeListeners = new ArrayList<>();

    public final ThumbnailClickHandler clickHandler = new ThumbnailClickHandler() {
        @Override
        public void onThumbnailClicked(ThumbnailContainer container) {
            onCellClicked(container);
        }
    };

    public TorvoTroView(Context context, GridSet grids, int cacheMultiplier, boolean fastScrollerEnabled, String statName,
            MediaDao mediaDao) {
        this(context, grids, cacheMultiplier, fastScrollerEnabled, true, false, 0, statName, mediaDao, false);
    }

    public TorvoTroView(Context context, GridSet grids, int cacheMultiplier, boolean fastScrollerEnabled,
            boolean showStickyDateBar, String statName, MediaDao mediaDao) {
        this(context, grids, cacheMultiplier, fastScrollerEnabled, showStickyDateBar, false, 0, statName, mediaDao, false);
    }

    public TorvoTroView(Context context, GridSet grids, int cacheMultiplier, boolean fastScrollerEnabled,
            boolean limitSelection, int maxSelectionCount, String statName, MediaDao mediaDao, boolean useSelectionOrder) {
        this(context, grids, cacheMultiplier, fastScrollerEnabled, true, limitSelection, maxSelectionCount, statName,
                mediaDao, useSelectionOrder);
    }

    public TorvoTroView(Context context, GridSet grids, int cacheMultiplier, boolean fastScrollerEnabled,
            boolean showStickyDateBar, boolean limitSelection, int maxSelectionCount, String statName, MediaDao mediaDao,
            boolean useSelectionOrder) {
        super(context);
        this.layoutConfig = grids;
        this.cacheMultiplier = Math.max(1, cacheMultiplier);
        this.fastScrollerEnabled = fastScrollerEnabled;
        this.showStickyDateBar = showStickyDateBar;
        this.stickyDateBarEnabled = showStickyDateBar;
        this.limitSelection = limitSelection;
        if (limitSelection) {
            this.maxSelectionCount = maxSelectionCount;
        }
        this.statName = statName;
        this.mediaDao = mediaDao;
        this.useSelectionOrder = useSelectionOrder;
        if (layoutConfig.currentCount < 0 && layoutConfig.currentGrid() == null && !layoutConfig.grids.isEmpty()) {
            layoutConfig.currentCount = layoutConfig.grids.get(0).horizontalCount;
        }

        scrollView = new ThumbnailMeasureLayout(this, context);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout = new FrameLayout(context);
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerContainer = new FrameLayout(context);
        contentLayout.addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A header part shown or hidden later (the label squares, the upload status) moves the cells with it.
        headerContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (b - t != ob - ot) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateContentHeight();
                        }
                    });
                }
            }
        });
        FrameLayout cellLayer = new FrameLayout(context);
        contentLayout.addView(cellLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        columnLayouts = new View[]{cellLayer};

        stickyDateBarHeight = dp(32);
        stickyDateBar = new TextView(context);
        stickyDateBar.setBackgroundColor(0xE6FFFFFF);
        stickyDateBar.setTextColor(Color.DKGRAY);
        stickyDateBar.setGravity(Gravity.CENTER_VERTICAL);
        stickyDateBar.setPadding((int) dp(16), 0, (int) dp(16), 0);
        stickyDateBar.setVisibility(GONE);
        addView(stickyDateBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) stickyDateBarHeight, Gravity.TOP));

        fastScrollerContainer = new FrameLayout(context);
        addView(fastScrollerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dateIndicatorView = new DateIndicatorView(context, null);
        dateIndicatorView.setAlpha(0f);
        dateIndicator = dateIndicatorView;
        fastScrollerContainer.addView(dateIndicatorView,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fastScroller = new View(context);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(0xCC555555);
        thumb.setCornerRadius(dp(4));
        fastScroller.setBackground(thumb);
        fastScroller.setOnTouchListener(new ThumbnailTouchListener(this));
        fastScroller.setVisibility(GONE);
        fastScrollerBottomMargin = dp(8);
        fastScrollerContainer.addView(fastScroller,
                new LayoutParams((int) dp(24), (int) dp(48), Gravity.TOP | Gravity.END));

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(40), Gravity.BOTTOM));

        progressView = new ProgressView(context);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleGestureDetector = new ScaleGestureDetector(context, new ThumbnailScaleListener(this));
        gridTouchListener = new ThumbnailGridTouchListener(this);
        touchGestureState.updateListener = new ZoomAnimator.ScaleUpdateListener() {
            @Override
            public void onUpdate(float newScale) {
                applyEffectScale(newScale);
            }
        };

        scrollView.setOnScrollChangedListener(new ThumbnailScrollView.ScrollChangedListener() {
            @Override
            public boolean onScrollChanged(int l, int t, int oldl, int oldt) {
                onGridScrolled(t);
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ static helpers

    public static void showSelectLimit(TorvoTroView view) {
        Toast.makeText(view.getContext(),
                view.getContext().getString(R.string.torvo_select_limit_format, view.maxSelectionCount),
                Toast.LENGTH_SHORT).show();
    }

    public static void setPendingSlot(TorvoTroView view, Slot slot) {
        view.pendingSlot = slot;
    }

    public static void setTouchMode(TorvoTroView view, TouchMode mode) {
        view.setTouchMode(mode);
    }

    public static void applyScaleX(TorvoTroView view, float scaleX) {
        view.columnLayouts[0].setScaleX(scaleX);
    }

    public static void applyNextSlotMap(TorvoTroView view, SlotMap map) {
        view.nextSlotMap = map;
    }

    public static void applyPrevSlotMap(TorvoTroView view, SlotMap map) {
        view.prevSlotMap = map;
    }

    /** The scroll view got its size: builds the map if it waited for a width. */
    public static void onLayoutMeasured(final TorvoTroView view) {
        int width = view.scrollView.getMeasuredWidth();
        if (width <= 0 || view.isPreparing || view.loadRequest == null) {
            return;
        }
        if (view.currentSlotMap == null || (int) view.currentSlotMap.slotWidth != width) {
            // Not from inside measure: the reload shows the progress view.
            view.isPreparing = true;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.reload();
                }
            });
        }
    }

    // ------------------------------------------------------------------ data

    public void setDataSource(LoadRequest request) {
        this.loadRequest = request;
        this.dataSource = null;
        reload();
    }

    public LoadRequest getDataSource() {
        return loadRequest;
    }

    /** Rebuilds the slot map from the data source, keeping the scroll position. */
    public void reload() {
        final DayGrid grid = layoutConfig.currentGrid();
        if (loadRequest == null || released || grid == null) {
            isPreparing = false;
            return;
        }
        if (dataSource == null) {
            dataSource = loadRequest.createLoader();
        }
        isPreparing = true;
        if (showProgress) {
            progressView.show();
        }
        final MediaSource source = dataSource;
        final boolean async = loadRequest.isAsync();
        new ExecutableTask<Object, Object, LinkedHashMap<Long, Integer>>() {
            @Override
            public LinkedHashMap<Long, Integer> doInBackground(Object... params) {
                // An async source (a server's result list) fetches its first page before it has
                // anything to count.
                if (async && source.getIds().isEmpty()) {
                    hasNextPage = source.getPageRange(0, pageSize).hasMore;
                }
                return source.getMediaIndexes(grid.granularity);
            }

            @Override
            public void onPostExecute(LinkedHashMap<Long, Integer> counts) {
                super.onPostExecute(counts);
                isPreparing = false;
                progressView.hide();
                if (released || source != dataSource) {
                    return;
                }
                int width = scrollView.getMeasuredWidth() > 0 ? scrollView.getMeasuredWidth() : getWidth();
                if (width <= 0) {
                    return; // onLayoutMeasured reloads once a width is known
                }
                SlotMap map = new SlotMap(grid, width, counts != null ? counts : new LinkedHashMap<Long, Integer>(),
                        cacheMultiplier, useSelectionOrder);
                setSlotMap(map);
                notifyPageChanged();
            }
        }.executeDefault();
    }

    /** Reloads the counts and the grid, as after the data changed. */
    public void loadMediaCount() {
        reload();
    }

    public void refreshSlots() {
        if (currentSlotMap != null) {
            currentSlotMap.updateSelection(selectionState);
        }
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            ThumbnailContainer container = visibleThumbnails.valueAt(i);
            Slot slot = container.getThumbnailSlot();
            if (slot != null) {
                container.setBrowserMode(browserMode);
                container.setIsPickerMode(pickerMode);
                container.bindSlot(slot, !paused);
            }
        }
        bindVisibleSlots();
    }

    public int getMediaCount() {
        return currentSlotMap != null ? currentSlotMap.getMediaCount() : 0;
    }

    public void removeMedia(List<MediaData> items) {
        removeItems(items);
    }

    public void removeItems(List<MediaData> items) {
        if (items != null) {
            for (MediaData item : items) {
                selectionState.remove(item);
                selectionState.pending.remove(item);
            }
        }
        reload();
        notifySelectionChanged();
    }

    public void markQueued(long id) {
        queuedIds.add(id);
        failedIds.remove(id);
        refreshSlots();
    }

    public void markFinished(long id, boolean success) {
        queuedIds.remove(id);
        if (!success) {
            failedIds.add(id);
        }
        refreshSlots();
    }

    /** The items of the given media whose day is among the dates. */
    public ArrayList<MediaData> collectMedia(Set<Long> dates, ArrayList<MediaData> mediaList) {
        ArrayList<MediaData> result = new ArrayList<>();
        if (mediaList == null) {
            return result;
        }
        for (MediaData media : mediaList) {
            if (media != null && (dates == null || dates.isEmpty() || dates.contains(media.getTimestamp()))) {
                result.add(media);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ layout and binding

    public void setSlotMap(SlotMap map) {
        currentSlotMap = map;
        nextSlotMap = null;
        prevSlotMap = null;
        loadingPages.clear();
        if (map != null) {
            layoutConfig.currentCount = map.layout.horizontalCount;
        }
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            recycle(visibleThumbnails.valueAt(i));
        }
        visibleThumbnails.clear();
        updateContentHeight();
        bindVisibleSlots();
        refreshFloatingViews();
    }

    public void updateContentHeight() {
        View cells = columnLayouts[0];
        LayoutParams lp = (LayoutParams) cells.getLayoutParams();
        lp.topMargin = getHeaderHeight();
        lp.height = currentSlotMap != null ? (int) Math.ceil(currentSlotMap.getMapHeight()) : 0;
        lp.bottomMargin = bottomRoom;
        cells.setLayoutParams(lp);
    }

    /** Room below the last row as high as that bar laid over the grid's foot, so that each row can be scrolled clear of it. */
    public void keepRowsClearOf(View bar) {
        bar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (bottomRoom != b - t) {
                    bottomRoom = b - t;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateContentHeight();
                        }
                    });
                }
            }
        });
    }

    public void onGridScrolled(int scrollY) {
        bindVisibleSlots();
        updateStickyDateBar();
        if (fastScrollerEnabled && !fastScroller.isPressed()) {
            showFastScroller(false);
            float range = getScrollableHeight() - scrollView.getMeasuredHeight();
            float track = fastScrollerContainer.getMeasuredHeight() - fastScrollerTopMargin - fastScrollerBottomMargin
                    - fastScroller.getMeasuredHeight();
            if (range > 0 && track > 0) {
                fastScroller.setTranslationY(fastScrollerTopMargin + track * Math.min(1f, scrollY / range));
            }
            removeScrollToAction(1500L, true);
        }
        if (scrollChangedListener != null) {
            scrollChangedListener.onRectChanged(0, 0, getWidth(), scrollY);
        }
    }

    /** Binds the cells of the slots in view, recycles the others and loads missing pages. */
    public void bindVisibleSlots() {
        SlotMap map = currentSlotMap;
        if (map == null || released || map.getSlotCount() == 0) {
            return;
        }
        float top = scrollView.getScrollY() - getHeaderHeight();
        float bottom = top + Math.max(scrollView.getMeasuredHeight(), getHeight());
        int first = map.getIndexForOffset(Math.max(0f, top));
        int last = map.getIndexForOffset(Math.max(0f, bottom));
        if (first < 0) {
            first = 0;
        }
        if (last < 0 || last >= map.getSlotCount()) {
            last = map.getSlotCount() - 1;
        }
        // Rows are looked up by their last slot: widen by a row on each side.
        int rowWidth = map.layout.horizontalCount + 1;
        first = Math.max(0, first - rowWidth);
        last = Math.min(map.getSlotCount() - 1, last + rowWidth);
        // The slot cache holds the slots in view and a page being applied (its images and blanks),
        // so applying a page evicts neither its own slots nor those on the screen.
        int needed = last - first + 1 + 2 * pageSize;
        if (map.data.slotLru.maxSize() < needed) {
            map.data.slotLru.resize(needed);
        }
        Set<Integer> pagesInView = new HashSet<>();

        for (int i = visibleThumbnails.size() - 1; i >= 0; i--) {
            int key = visibleThumbnails.keyAt(i);
            if (key < first || key > last) {
                recycle(visibleThumbnails.valueAt(i));
                visibleThumbnails.removeAt(i);
            }
        }
        FrameLayout cells = (FrameLayout) columnLayouts[0];
        for (int i = first; i <= last; i++) {
            Slot slot = map.getSlot(i, selectionState);
            // A media slot whose page is not loaded yet comes back as a dummy placeholder.
            if (slot == null || slot.getType() == Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY) {
                SlotMap.SlotSpec spec = map.getSlotAt(i);
                if (spec != null && spec.mediaIndex >= 0) {
                    pagesInView.add((spec.mediaIndex / pageSize) * pageSize);
                    loadPage(spec.mediaIndex);
                }
                if (slot == null) {
                    continue;
                }
            } else if (slot.getType() == Slot.SlotType.SLOT_TYPE_IMAGE) {
                pagesInView.add((slot.itemOffset / pageSize) * pageSize);
            } else if (slot.getType() == Slot.SlotType.SLOT_TYPE_BLANK) {
                continue; // the rest of a day's last row stays empty
            }
            ThumbnailContainer container = visibleThumbnails.get(i);
            if (container == null) {
                container = obtainContainer(slot);
                visibleThumbnails.put(i, container);
                cells.addView(container);
            }
            RectF b = slot.bounds;
            LayoutParams lp = (LayoutParams) container.getLayoutParams();
            lp.width = (int) b.width();
            lp.height = (int) b.height();
            lp.leftMargin = (int) b.left;
            lp.topMargin = (int) b.top;
            container.setLayoutParams(lp);
            if (container.getThumbnailSlot() != slot) {
                container.setBrowserMode(browserMode);
                container.setIsPickerMode(pickerMode);
                container.bindSlot(slot, !paused);
            }
        }
        // A page out of view is forgotten: if the cache drops its slots, it loads again when it
        // comes back into view.
        loadingPages.retainAll(pagesInView);
        if (last == map.getSlotCount() - 1) {
            loadNextPage();
        }
    }

    /** The end of the loaded media is in view: asks the async source for its next page, then counts again. */
    public void loadNextPage() {
        final MediaSource source = dataSource;
        if (!hasNextPage || isPreparing || source == null) {
            return;
        }
        hasNextPage = false;
        final int loaded = getMediaCount();
        new ExecutableTask<Object, Object, ClubMediaManager.Result>() {
            @Override
            public ClubMediaManager.Result doInBackground(Object... params) {
                return source.getPageRange(loaded, pageSize);
            }

            @Override
            public void onPostExecute(ClubMediaManager.Result result) {
                super.onPostExecute(result);
                if (released || source != dataSource) {
                    return;
                }
                hasNextPage = result.hasMore;
                reload();
            }
        }.executeDefault();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A taller view shows more rows: bind them once the new size is laid out.
        post(new Runnable() {
            @Override
            public void run() {
                bindVisibleSlots();
            }
        });
    }

    /** A cell for the slot: a date bar for a date slot, a photo cell for any other. */
    public ThumbnailContainer obtainContainer(Slot slot) {
        ThumbnailContainer container = null;
        for (int i = recycledThumbnails.size() - 1; i >= 0 && container == null; i--) {
            if (recycledThumbnails.get(i) instanceof DateInfoCell == slot instanceof DateSlot) {
                container = recycledThumbnails.remove(i);
            }
        }
        if (container == null) {
            container = slot instanceof DateSlot ? new DateInfoCell(getContext()) : new PickerThumbnailView(getContext());
            container.setLayoutParams(new LayoutParams(0, 0));
            container.setOnThumbClickedListener(clickHandler);
            final ThumbnailContainer cell = container;
            container.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onCellLongPressed(cell);
                }
            });
        }
        if (container instanceof DateInfoCell) {
            ((DateInfoCell) container).setShowCount(showDateThumbnailCount);
            ((DateInfoCell) container).setDisplayType(currentSlotMap.layout.granularity);
        }
        return container;
    }

    public void recycle(ThumbnailContainer container) {
        container.onRecycle();
        container.slot = null; // its picture is blanked: a cell handed back for the same slot binds it again
        ((ViewGroup) columnLayouts[0]).removeView(container);
        recycledThumbnails.add(container);
    }

    /** Loads the page of media holding the item, then binds its slots. */
    public void loadPage(int mediaIndex) {
        final int start = (mediaIndex / pageSize) * pageSize;
        if (loadingPages.contains(start) || dataSource == null) {
            return;
        }
        loadingPages.add(start);
        final SlotMap map = currentSlotMap;
        final MediaSource source = dataSource;
        new ExecutableTask<Object, Object, ArrayList<MediaData>>() {
            @Override
            public ArrayList<MediaData> doInBackground(Object... params) {
                // No more than the map holds: asked past its end, a source's cache gives its last
                // items, not the page from start.
                return source.getMediaPage(start, Math.min(pageSize, map.getMediaCount() - start));
            }

            @Override
            public void onPostExecute(ArrayList<MediaData> mediaList) {
                super.onPostExecute(mediaList);
                if (released || map != currentSlotMap) {
                    return;
                }
                if (mediaList != null) {
                    for (MediaData media : mediaList) {
                        if (media != null && (selectionState.containsPending(media)
                                || preparedSelection != null && preparedSelection.isPrepared(media))) {
                            selectionState.select(media);
                        }
                    }
                    map.applySlots(map.buildSlots(start, mediaList), selectionState);
                    if (preparedSelection != null) {
                        notifySelectionChanged();
                    }
                }
                bindVisibleSlots();
            }
        }.executeDefault();
    }

    public int getHeaderHeight() {
        if (!headerEnabled || headerView == null || headerView.getVisibility() == GONE) {
            return 0;
        }
        return headerContainer.getMeasuredHeight() > 0 ? headerContainer.getMeasuredHeight() : headerView.getMeasuredHeight();
    }

    public int getHeaderOriginHeight() {
        return headerView != null ? headerView.getMeasuredHeight() : 0;
    }

    public void setHeaderView(View header, ViewGroup.LayoutParams params) {
        headerContainer.removeAllViews();
        headerView = header;
        if (header != null) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            headerContainer.addView(header, params != null ? params
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        post(new Runnable() {
            @Override
            public void run() {
                updateContentHeight();
            }
        });
    }

    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
        headerContainer.setVisibility(enabled ? VISIBLE : GONE);
        updateContentHeight();
    }

    public int getScrollableHeight() {
        return getHeaderHeight() + (currentSlotMap != null ? (int) currentSlotMap.getMapHeight() : 0);
    }

    public int getCurrentScrollY() {
        return scrollView.getScrollY();
    }

    @Override
    public void setScrollY(int value) {
        scrollView.setScrollY(value);
    }

    public void setSmoothScrollY(int y) {
        scrollView.smoothScrollTo(0, y);
    }

    public void scrollByDelta(int delta) {
        scrollView.scrollBy(0, delta);
    }

    public int getCurrentHorizontalGridCount() {
        return layoutConfig.currentCount;
    }

    /** Media index of the first item in view. */
    public int getAnchorIndex() {
        if (currentSlotMap == null) {
            return 0;
        }
        int slot = currentSlotMap.getIndexForOffset(Math.max(0f, scrollView.getScrollY() - getHeaderHeight()));
        SlotMap.SlotSpec spec = slot >= 0 ? currentSlotMap.getSlotAt(slot) : null;
        return spec != null && spec.mediaIndex >= 0 ? spec.mediaIndex : 0;
    }

    // ------------------------------------------------------------------ scale between grids

    public void openNextGrid(DayGrid grid, Runnable onLoaded) {
        if (nextLoadingLock) {
            return;
        }
        nextLoadingLock = true;
        buildSlotMap(grid, new LoadCompleteListener(this, onLoaded));
    }

    public void openPrevGrid(DayGrid grid, Runnable onLoaded) {
        if (prevLoadingLock) {
            return;
        }
        prevLoadingLock = true;
        buildSlotMap(grid, new ReloadCompleteListener(this, onLoaded));
    }

    public void buildSlotMap(final DayGrid grid, final SlotMapCallback callback) {
        final MediaSource source = dataSource;
        if (grid == null || source == null) {
            nextLoadingLock = false;
            prevLoadingLock = false;
            return;
        }
        new ExecutableTask<Object, Object, LinkedHashMap<Long, Integer>>() {
            @Override
            public LinkedHashMap<Long, Integer> doInBackground(Object... params) {
                return source.getMediaIndexes(grid.granularity);
            }

            @Override
            public void onPostExecute(LinkedHashMap<Long, Integer> counts) {
                super.onPostExecute(counts);
                int width = Math.max(1, scrollView.getMeasuredWidth());
                SlotMap map = new SlotMap(grid, width, counts != null ? counts : new LinkedHashMap<Long, Integer>(),
                        cacheMultiplier, useSelectionOrder);
                callback.onSlotMapLoaded(map, null, counts != null ? counts.keySet() : null, source.getTags(), null);
            }
        }.executeDefault();
    }

    /** Makes the map current and scrolls so the anchor item stays in view. */
    public void applySlotMap(SlotMap map, boolean animate, int anchorIndex, boolean notify) {
        if (map == null) {
            return;
        }
        setSlotMap(map);
        RectF bounds = anchorIndex >= 0 && anchorIndex < map.getMediaCount() ? map.getItemBounds(anchorIndex) : null;
        if (bounds != null) {
            int y = (int) bounds.top + getHeaderHeight();
            if (animate) {
                setSmoothScrollY(y);
            } else {
                scrollView.setScrollY(y);
            }
        }
        if (notify && scaleStatusChangedListener != null) {
            scaleStatusChangedListener.onScaleStatusChanged();
        }
    }

    public void applyEffectScale(float scale) {
        View target = effectView != null ? effectView : columnLayouts[0];
        target.setPivotX(0f);
        target.setPivotY(scrollView.getScrollY() - getHeaderHeight());
        target.setScaleX(scale);
        target.setScaleY(scale);
    }

    public void setScaling(boolean scaling) {
        isScaling = scaling;
        scrollView.setEventLock(scaling);
    }

    public void releaseImageThumbnails() {
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            visibleThumbnails.valueAt(i).onPause();
        }
    }

    public void endScale(boolean apply) {
        GestureState session = scaleSession;
        scaleSession = null;
        touchGestureState.running = false;
        applyEffectScale(1f);
        setScaling(false);
        showStickyDateBar = stickyDateBarEnabled;
        if (apply && session != null && session.moved) {
            SlotMap target = session.scale < 1f ? nextSlotMap : prevSlotMap;
            if (target != null && target != currentSlotMap) {
                applySlotMap(target, false, getAnchorIndex(), true);
            }
        }
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            visibleThumbnails.valueAt(i).onResume();
        }
        setTouchMode(TouchMode.NORMAL);
    }

    public void cancelScale() {
        endScale(false);
    }

    public void setTouchMode(TouchMode mode) {
        this.touchMode = mode;
    }

    // ------------------------------------------------------------------ touches

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Gestures that start on the fast scroller or an open viewer go to the children.
            routeToChildren = imageViewer != null || (fastScroller.getVisibility() == VISIBLE && hit(fastScroller, ev));
        }
        if (routeToChildren) {
            return super.dispatchTouchEvent(ev);
        }
        gridTouchListener.onTouch(this, ev);
        return true;
    }

    public boolean hit(View child, MotionEvent ev) {
        float x = ev.getX() - child.getLeft() - child.getTranslationX();
        float y = ev.getY() - child.getTop() - child.getTranslationY();
        return x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight();
    }

    public void onCellClicked(ThumbnailContainer container) {
        Slot slot = container.getThumbnailSlot();
        if (slot == null || touchMode != TouchMode.NORMAL) {
            return;
        }
        if (browserMode == TorvoTroMode.SELECTOR) {
            if (slot.selected) {
                deselectSlot(slot);
            } else {
                selectSlot(slot, true);
            }
        } else if (slot instanceof DateSlot) {
            // A day's select-mode icon enters selection with that day's photos selected.
            setBrowserMode(TorvoTroMode.SELECTOR);
            selectSlot(slot, true);
        } else if (slot.media != null && mediaClickListener != null) {
            mediaClickListener.onItemClick(screenBounds(slot), slot.media, slot.itemOffset);
        }
    }

    public boolean onCellLongPressed(ThumbnailContainer container) {
        Slot slot = container.getThumbnailSlot();
        if (!enableLongClick || slot == null || slot.media == null) {
            return false;
        }
        if (browserMode == TorvoTroMode.SELECTOR && longPressListener != null) {
            longPressListener.onItemClick(screenBounds(slot), slot.media, slot.itemOffset);
            return true;
        }
        if (browserMode == TorvoTroMode.BROWSER && !pickerMode) {
            setBrowserMode(TorvoTroMode.SELECTOR);
            selectSlot(slot, true);
            return true;
        }
        return false;
    }

    /** Slot bounds in this view's coordinates. */
    public RectF screenBounds(Slot slot) {
        RectF r = new RectF(slot.bounds);
        r.offset(0, getHeaderHeight() - scrollView.getScrollY());
        return r;
    }

    // ------------------------------------------------------------------ selection

    public void selectSlot(Slot slot, boolean fromClick) {
        if (slot instanceof DateSlot) {
            Pair<Integer, Integer> range = currentSlotMap != null ? currentSlotMap.getDatePosition(slot.timestamp) : null;
            if (range == null) {
                return;
            }
            setPendingSlot(this, slot);
            progressView.show();
            new SlotLoadTask(this, range, slot.timestamp).executeDefault();
            return;
        }
        if (slot.media == null) {
            return;
        }
        if (limitSelection && selectionState.selectedCount() >= maxSelectionCount) {
            showSelectLimit(this);
            return;
        }
        selectionState.select(slot.media);
        slot.setSelected(true);
        notifySelectionChanged();
        refreshSlots();
    }

    public void deselectSlot(Slot slot) {
        if (slot instanceof DateSlot) {
            final Set<Long> dates = new HashSet<>(((DateSlot) slot).getDates());
            final Pair<Integer, Integer> range = currentSlotMap != null ? currentSlotMap.getDatePosition(slot.timestamp) : null;
            final MediaSource source = dataSource;
            if (range == null || source == null) {
                return;
            }
            ((DateSlot) slot).selectedDates.clear();
            slot.setSelected(false);
            new ExecutableTask<Object, Object, ArrayList<MediaData>>() {
                @Override
                public ArrayList<MediaData> doInBackground(Object... params) {
                    return source.getMediaPage(range.first, range.second);
                }

                @Override
                public void onPostExecute(ArrayList<MediaData> mediaList) {
                    super.onPostExecute(mediaList);
                    for (MediaData media : collectMedia(dates, mediaList)) {
                        removeSelected(media);
                    }
                    notifySelectionChanged();
                    refreshSlots();
                }
            }.executeDefault();
            return;
        }
        if (slot.media != null) {
            removeSelected(slot.media);
        }
        slot.setSelected(false);
        notifySelectionChanged();
        refreshSlots();
    }

    public void removeSelected(MediaData media) {
        selectionState.remove(media);
        if (preparedSelection != null && preparedSelection.allowsRemoval()) {
            preparedSelection.onMediaRemoved(media);
        }
    }

    /** Applies the drag range to the loaded slots. */
    public void finishDragSelection(DragSelection drag) {
        if (drag == null || !drag.dirty || currentSlotMap == null) {
            return;
        }
        drag.dirty = false;
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            Slot slot = visibleThumbnails.valueAt(i).getThumbnailSlot();
            if (slot == null || slot.media == null || slot instanceof DateSlot) {
                continue;
            }
            int index = slot.slotIndex;
            if (index < drag.minSelected || index > drag.maxSelected) {
                continue;
            }
            boolean select = drag.isInSelection(index);
            if (select && !selectionState.isSelected(slot.media)) {
                if (limitSelection && selectionState.selectedCount() >= maxSelectionCount) {
                    showSelectLimit(this);
                    break;
                }
                selectionState.select(slot.media);
                slot.setSelected(true);
            } else if (!select && selectionState.isSelected(slot.media)) {
                removeSelected(slot.media);
                slot.setSelected(false);
            }
        }
        notifySelectionChanged();
        refreshSlots();
    }

    public void clearDragSelection() {
        if (dragSelectionState != null && dragSelectionState.scrollRunnable != null) {
            removeCallbacks(dragSelectionState.scrollRunnable);
        }
        dragSelectionState = null;
        setTouchMode(TouchMode.NORMAL);
    }

    public ArrayList<MediaData> getSelectedMediaList() {
        return new ArrayList<>(selectionState.selected);
    }

    public int getSelectedMediaCount() {
        return selectionState.selectedCount();
    }

    /** The selection plus the prepared items not loaded yet. */
    public ArrayList<MediaData> getMergedListWithPrepared() {
        ArrayList<MediaData> merged = getSelectedMediaList();
        for (MediaData media : selectionState.pending) {
            if (!merged.contains(media)) {
                merged.add(media);
            }
        }
        return merged;
    }

    public void clearSelection() {
        selectionState.clear();
        if (currentSlotMap != null) {
            currentSlotMap.clearSlotStates();
        }
        notifySelectionChanged();
        refreshSlots();
    }

    /** Selects every item of the data source, up to the selection limit. */
    public void startPreparedSelection() {
        final MediaSource source = dataSource;
        final int count = getMediaCount();
        if (source == null || count == 0) {
            return;
        }
        progressView.show();
        new ExecutableTask<Object, Object, ArrayList<MediaData>>() {
            @Override
            public ArrayList<MediaData> doInBackground(Object... params) {
                return source.getMediaPage(0, count);
            }

            @Override
            public void onPostExecute(ArrayList<MediaData> mediaList) {
                super.onPostExecute(mediaList);
                progressView.hide();
                if (released || mediaList == null) {
                    return;
                }
                for (MediaData media : mediaList) {
                    if (limitSelection && selectionState.selectedCount() >= maxSelectionCount) {
                        showSelectLimit(TorvoTroView.this);
                        break;
                    }
                    selectionState.select(media);
                }
                notifySelectionChanged();
                refreshSlots();
            }
        }.executeDefault();
    }

    public void notifySelectionChanged() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onDone();
        }
    }

    public void notifyPageChanged() {
        int count = getMediaCount();
        for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageChanged(count);
        }
    }

    // ------------------------------------------------------------------ modes

    public void setBrowserMode(TorvoTroMode mode) {
        if (mode == null || mode == browserMode) {
            return;
        }
        browserMode = mode;
        if (mode == TorvoTroMode.BROWSER) {
            clearDragSelection();
        }
        refreshSlots();
        if (modeChangeListener != null) {
            modeChangeListener.onModeChanged(mode, pickerMode);
        }
    }

    public TorvoTroMode getBrowserMode() {
        return browserMode;
    }

    public void setPickerMode(boolean pickerMode) {
        this.pickerMode = pickerMode;
        refreshSlots();
    }

    public void setEnableLongClick(boolean enable) {
        this.enableLongClick = enable;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
        if (!show) {
            progressView.hide();
        } else if (isPreparing) {
            progressView.show();
        }
    }

    public void setShowDateThumbnailCount(boolean show) {
        showDateThumbnailCount = show;
        refreshSlots();
    }

    public void setImageViewAnimating(boolean animating) {
        imageViewAnimating = animating;
        touchLocked = animating;
    }

    // ------------------------------------------------------------------ floating views

    public void setFastScrollerTopMargin(float margin) {
        fastScrollerTopMargin = margin;
        fastScroller.setTranslationY(margin);
    }

    public void showFastScroller(boolean animate) {
        if (!fastScrollerEnabled || !floatingViewsShown || getScrollableHeight() <= scrollView.getMeasuredHeight()) {
            return;
        }
        boolean hidden = fastScroller.getVisibility() != VISIBLE || fastScroller.getTranslationX() != 0f;
        fastScroller.setVisibility(VISIBLE);
        if (animate && hidden) {
            float distance = fastScroller.getWidth() > 0 ? fastScroller.getWidth() : dp(24);
            AnimManager.animateView(fastScroller).setDuration(200)
                    .setProgressCallback(new SlideOffsetListener(this, distance)).start();
        } else {
            fastScroller.setTranslationX(0f);
        }
    }

    /** Slides the fast scroller out unless it is held. */
    public void hideFastScroller() {
        if (fastScroller.isPressed()) {
            return;
        }
        fastScroller.animate().translationX(fastScroller.getWidth()).setDuration(200).start();
    }

    /** Cancels the pending hide of the fast scroller and, when asked, schedules it again. */
    public void removeScrollToAction(long delay, boolean schedule) {
        if (scrollToAction != null) {
            removeCallbacks(scrollToAction);
            scrollToAction = null;
        }
        if (schedule) {
            scrollToAction = new Runnable() {
                @Override
                public void run() {
                    scrollToAction = null;
                    if (!fastScroller.isPressed()) {
                        fastScroller.setVisibility(GONE);
                    }
                }
            };
            postDelayed(scrollToAction, delay);
        }
    }

    public void showDateBar() {
        if (showStickyDateBar) {
            updateStickyDateBar();
        }
    }

    /** Shows the date of the row at the top of the view in the sticky bar. */
    public void updateStickyDateBar() {
        // Hidden while the first row (the first date bar, or the first photos) is in view.
        RectF firstRow = currentSlotMap != null ? currentSlotMap.getSlotBounds(0) : null;
        if (!showStickyDateBar || firstRow == null || scrollView.getScrollY() < getHeaderHeight() + firstRow.bottom) {
            stickyDateBar.setVisibility(GONE);
            return;
        }
        int slotIndex = dateSections.findSection(scrollView.getScrollY() - getHeaderHeight());
        SlotMap.SlotSpec spec = slotIndex >= 0 ? currentSlotMap.getSlotAt(slotIndex) : null;
        if (spec == null) {
            stickyDateBar.setVisibility(GONE);
            return;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(spec.timestamp);
        stickyDateBar.setText(android.text.format.DateFormat.getDateFormat(getContext()).format(c.getTime()));
        dateIndicatorView.setYear(c.get(java.util.Calendar.YEAR));
        dateIndicatorView.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        stickyDateBar.setVisibility(VISIBLE);
    }

    /** Fades the date indicator out after the delay. */
    public void showDateIndicator(long hideDelay) {
        // Posted on the application handler, where the fast scroller's touch listener cancels it.
        if (dateIndicatorHideRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(dateIndicatorHideRunnable);
        }
        dateIndicatorHideRunnable = new Runnable() {
            @Override
            public void run() {
                dateIndicatorView.animate().alpha(0f).setDuration(300).start();
            }
        };
        CloudApplication.getInstance().getHandler().postDelayed(dateIndicatorHideRunnable, hideDelay);
    }

    public void showFloatingViews(boolean animate) {
        floatingViewsShown = true;
        fastScrollerContainer.setVisibility(VISIBLE);
        fastScrollerContainer.animate().alpha(1f).setDuration(animate ? 200 : 0).start();
    }

    public void hideFloatingViews(boolean animate) {
        floatingViewsShown = false;
        fastScrollerContainer.animate().alpha(0f).setDuration(animate ? 200 : 0).start();
    }

    public void refreshFloatingViews() {
        if (getMediaCount() == 0) {
            fastScroller.setVisibility(GONE);
        }
        updateStickyDateBar();
    }

    public void showFooter() {
        footerView.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        footerView.setVisibility(GONE);
    }

    public void setCountText(String text) {
        footerView.setText(text);
    }

    public void onEmpty() {
        stickyDateBar.setVisibility(GONE);
        fastScroller.setVisibility(GONE);
    }

    /** Re-applies the top inset the host's action bar gave. */
    public void applyActionBar() {
        setFastScrollerTopMargin(fastScrollerTopMargin);
        updateContentHeight();
    }

    // ------------------------------------------------------------------ viewer and preview

    /** Shows the item full size over the parent, starting from its cell's current picture. */
    public void openImageViewer(ViewGroup parent, MediaData item, Object resultReceiver, Object listener) {
        if (imageViewer != null || parent == null) {
            return;
        }
        if (prepareImageViewAnimListener != null) {
            prepareImageViewAnimListener.onPrepare(true);
        }
        ImageView viewer = new ImageView(getContext());
        viewer.setBackgroundColor(Color.BLACK);
        viewer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap picture = snapshotOf(item);
        if (picture != null) {
            viewer.setImageBitmap(picture);
        }
        viewer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeImageViewer();
            }
        });
        parent.addView(viewer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageViewer = viewer;
        if (prepareImageViewAnimListener != null) {
            prepareImageViewAnimListener.onPrepare(false);
        }
        setImageViewAnimating(false);
        if (listener instanceof ResultCallback) {
            ((ResultCallback) listener).onResult(picture);
        }
    }

    public void closeImageViewer() {
        if (imageViewer != null && imageViewer.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageViewer.getParent()).removeView(imageViewer);
        }
        imageViewer = null;
    }

    /** Shows the item's picture over the layout until it is touched. */
    public void showMediaPreview(FrameLayout layout, MediaData item, RectF from, Runnable onDismiss) {
        if (layout == null || item == null) {
            return;
        }
        final ImageView preview = new ImageView(getContext());
        preview.setBackgroundColor(0xCC000000);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap picture = snapshotOf(item);
        if (picture != null) {
            preview.setImageBitmap(picture);
        }
        final FrameLayout host = layout;
        final Runnable dismissed = onDismiss;
        preview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    host.removeView(preview);
                    if (dismissed != null) {
                        dismissed.run();
                    }
                }
                return true;
            }
        });
        host.addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The picture of the item's cell as drawn now, or null when it is not in view. */
    public Bitmap snapshotOf(MediaData item) {
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            ThumbnailContainer container = visibleThumbnails.valueAt(i);
            Slot slot = container.getThumbnailSlot();
            if (slot != null && item.equals(slot.media) && container.getWidth() > 0 && container.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
                container.draw(new Canvas(bitmap));
                return bitmap;
            }
        }
        return null;
    }

    /** Back to plain browsing after the viewer was launched: no overlay, no locked touch. */
    public void reset() {
        closeImageViewer();
        setImageViewAnimating(false);
        setTouchMode(TouchMode.NORMAL);
    }

    /** Back closes the viewer first, then leaves selection mode. */
    public boolean handleBackPressed() {
        if (imageViewer != null) {
            closeImageViewer();
            return true;
        }
        if (browserMode == TorvoTroMode.SELECTOR && !pickerMode) {
            clearSelection();
            setBrowserMode(TorvoTroMode.BROWSER);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ listeners

    public void setOnSelectionChangedListener(DoneListener listener) {
        selectionChangedListener = listener;
    }

    public void setOnMediaClickedListener(ThumbnailClickListener listener) {
        mediaClickListener = listener;
    }

    public void setOnMediaLongPressedOnSelectionModeListener(ThumbnailClickListener listener) {
        longPressListener = listener;
    }

    public void setOnBrowserModeChangedListener(ModeChangeListener listener) {
        modeChangeListener = listener;
    }

    public void setOnBrowserTouchListener(TouchListener listener) {
        browserTouchListener = listener;
    }

    public void setOnScrollChangedListener(RectChangeListener listener) {
        scrollChangedListener = listener;
    }

    public void setOnScaleStatusChangedListener(OnScaleStatusChangedListener listener) {
        scaleStatusChangedListener = listener;
    }

    public void setOnPrepareImageViewAnimListener(OnPrepareImageViewAnimListener listener) {
        prepareImageViewAnimListener = listener;
    }

    public void setOnPreparedSelectionDetector(PreparedSelection selection) {
        preparedSelection = selection;
    }

    public void setOnPageChangedListener(PageChangeListener listener) {
        pageChangeListeners.clear();
        if (listener != null) {
            pageChangeListeners.add(listener);
        }
    }

    public void setPageChangeListener(PageChangeListener listener) {
        setOnPageChangedListener(listener);
    }

    public void addOnPageChangedListener(PageChangeListener listener) {
        if (listener != null && !pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener);
        }
    }

    public void addOnPageChangeListener(PageChangeListener listener) {
        addOnPageChangedListener(listener);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        addOnPageChangedListener(listener);
    }

    // ------------------------------------------------------------------ lifecycle

    public void onFocused() {
        focused = true;
        resume();
    }

    public void onUnfocused() {
        focused = false;
        pause();
    }

    public void onStoragePermissionGranted() {
        dataSource = null;
        reload();
    }

    public void resume() {
        paused = false;
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            visibleThumbnails.valueAt(i).onResume();
        }
        bindVisibleSlots();
    }

    public void pause() {
        paused = true;
        removeScrollToAction(0, false);
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            visibleThumbnails.valueAt(i).onPause();
        }
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onStop() {
        pause();
        clearDragSelection();
    }

    /** Drops the cells and stops loading; loads finishing later are ignored. */
    public void release() {
        released = true;
        pause();
        closeImageViewer();
        for (int i = 0; i < visibleThumbnails.size(); i++) {
            recycle(visibleThumbnails.valueAt(i));
        }
        visibleThumbnails.clear();
        recycledThumbnails.clear();
        if (dateIndicatorHideRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(dateIndicatorHideRunnable);
        }
    }

    public void destroy() {
        release();
        pageChangeListeners.clear();
        selectionChangedListener = null;
        mediaClickListener = null;
    }

    public float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
