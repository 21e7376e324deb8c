/*
 * Shows a stack of pages in a PageSkippingViewPager added over the activity's content. Page 0
 * comes from createFirstPage, and each later page comes from createPage with the matching entry of
 * PageAdapter.items, one position to the right of its item. The action bar's title view is bound
 * to the same adapter and follows scrolling. addItem appends a page and moves to it. When
 * scrolling settles on a page that has pages after it, PageListener trims those trailing pages, so
 * the pages act as a back stack. Registered page change listeners receive every event after
 * PageListener's own handling.
 */
package app.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.PageSkippingViewPager;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.pager.DimPageTransformer;
import app.pager.PageSkippingPagerAdapter;
import app.stat.api.StatApi;
import app.ui.base.list.BaseFragment;
import app.util.StatusBarColorHelper;

import app.common.CollectionUtil;

import java.util.ArrayList;

public abstract class PagerFragment<DataType extends Titled> extends ToolbarBaseActivity {
    public PageAdapter pageAdapter;
    
    public PagerListener pagerListener;
    public PageListener pageListener;
    public PageSkippingViewPager pager;
    public ArrayList<ViewPager.OnPageChangeListener> pageChangeListeners;

    public interface PagerListener {
        void onPagerChanged(PageSkippingViewPager pager, PagerFragment.PageAdapter pageAdapter);
    }
    
    public class PageListener implements PageSkippingViewPager.OnPageChangeListener {
        /**
         * Last selected position, kept so that onPageScrollStateChanged can trim once an animated
         * swipe settles.
         */
        public int currentPage;
        /**
         * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
         */
        public int scrollState = 0;
        /**
         * Position where the last drag began, or -1; together with trackedPage it makes
         * onPageSelected log at most one back swipe per drag.
         */
        public int pageBeforeDrag = -1;
        public String trackedPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final TActionBar actionBar = getTActionBar();
            if (actionBar != null) {
                final TitleView titleView = actionBar.getTitleView();
                // Mode 1 is the mode onCreate sets; only in that mode does the title view follow
                // the scroll offset.
                if (titleView.getMode() == 1) {
                    titleView.setPosition(position, positionOffset, true);
                }
            }
            if (!CollectionUtil.isEmpty(pageChangeListeners)) {
                for (ViewPager.OnPageChangeListener listener: pageChangeListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // Trims at once only when no scroll is running, as with setCurrentItem without
            // animation; during a swipe the trim waits for the idle state in
            // onPageScrollStateChanged. Example: with 4 pages, selecting position 1 while idle
            // leaves 2 pages.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE
                    && pageAdapter.getCount() - 1 > position) {
                PageAdapter.trimPages(pageAdapter, position);
                refreshTitleView();
            }

            // A drag that ends on a lower page than it began counts as a back swipe; the screen
            // name captured when the drag started is logged once and then cleared.
            if (position < pageBeforeDrag) {
                if (trackedPage != null) {
                    pageBeforeDrag = -1;
                    StatApi statApi = (StatApi) CloudApplication.getInstance().getNetworkService();
                    ((StatManager) statApi).logEvent(trackedPage, "back",
                            "swp", "back", null);
                    trackedPage = null;
                }
            }

            if (!CollectionUtil.isEmpty(pageChangeListeners)) {
                for (ViewPager.OnPageChangeListener listener: pageChangeListeners) {
                    listener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pageAdapter.getCount() - 1 > currentPage) {
                PageAdapter.trimPages(pageAdapter, currentPage);
                refreshTitleView();
            }
            
            // Captures the page and its screen name before the page changes, for the back-swipe
            // logging in onPageSelected.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageBeforeDrag = currentPage;
                trackedPage = getScreenName();
            }
            
            // Stored for onPageSelected, which trims immediately only while this is idle.
            scrollState = state;

            if (!CollectionUtil.isEmpty(pageChangeListeners)) {
                for (ViewPager.OnPageChangeListener listener: pageChangeListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }

    }

    public class PageAdapter extends PageSkippingPagerAdapter {
        public ArrayList<DataType> items = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is the first page; position n is built from items[n - 1] because the first
         * page has no item.
         */
        @Override
        public Fragment createFragment(int position) {
            if (position == 0)
                return createFirstPage();
            else {
                DataType item = items.get(position - 1);
                return createPage(position, item);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The first page takes its title from its fragment when that fragment implements
            // Titled and returns non-null, otherwise from the common folder string.
            if (position == 0) {
                String title = null;
                BaseFragment fragment = getFragment(0);
                if (fragment instanceof Titled) {
                    title = ((Titled) fragment).getTitle();
                }
                if (title == null) {
                    title = CloudApplication.getInstance().getResources().getString(R.string.common_folder);
                }
                return title;
            } else {
                DataType item = items.get(position - 1);
                return item.getTitle();
            }
        }

        @Override
        public int getCount() {
            return 1 + items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment the adapter doesn't hold, or one whose index is past getCount after a
            // trim, reports POSITION_NONE, so ViewPager removes it. Example: trimming 4 pages to 2
            // makes the fragment at index 3 report POSITION_NONE.
            int index = fragments.indexOf(object);
            if (index == -1) {
                // the object is unknown. We don't handle these positions.
                index = PagerAdapter.POSITION_NONE;
            }

            if (index < 0) {
                return index;
            }

            if(index < getCount()) {
                // The view object was found and it is in bounds. No update necessary.
                return index;
            }

            // Out of bounds: the page has been removed.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Each time ViewPager sets the primary page, pagerListener (stored by showFilter)
            // receives the pager and adapter.
            super.setPrimaryItem(container, position, object);
            if (pagerListener != null) pagerListener.onPagerChanged(pager, pageAdapter);
        }

        /**
         * Removes items from the end until newLastPosition items remain, which makes
         * newLastPosition the last page because page 0 has no item. Example: 3 items with
         * newLastPosition 1 loses two items, leaving pages 0 and 1. A position at or past the end
         * removes nothing but still notifies.
         */
        public static void trimPages(PagerFragment.PageAdapter adapter, int newLastPosition) {
            while (newLastPosition < adapter.items.size()) {
                adapter.items.remove(adapter.items.size() - 1);
            }

            adapter.notifyDataSetChanged();
        }
    }

    public abstract BaseFragment createFirstPage();
    public abstract BaseFragment createPage(int index, DataType item);
    public abstract void setupActionBar(TActionBar actionBar);

    public BaseFragment getCurrentPageFragment()
    {
        int currentIndex = pager.getCurrentItem();
        return pageAdapter.getFragment(currentIndex);
    }
    
    /**
     * Returns the item behind the last page, or null when only the first page exists.
     */
    public DataType getLastItem() {
        return pageAdapter.items != null && !pageAdapter.items.isEmpty() ?
                pageAdapter.items.get(pageAdapter.items.size() - 1) : null;
    }
    
    public void refreshTitleView() {
        TActionBar actionBar = getTActionBar();
        if (actionBar == null) {
            return;
        }
        // Redraws the title view after pages were added or trimmed; returns early when there is no
        // action bar.
        actionBar.getTitleView().postInvalidate();
    }

    public void onTitleViewReady(TitleView titleView) {
    }

    /**
     * The list is created on the first add, and removePageChangeListener drops it when it becomes
     * empty; PageListener's loops handle both states.
     */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<ViewPager.OnPageChangeListener>();
        }
        pageChangeListeners.add(listener);
    }

    public void removePageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListeners == null) {
            return;
        }
        pageChangeListeners.remove(listener);
        if (pageChangeListeners.size() <= 0) {
            pageChangeListeners = null;
        }
    }

    /**
     * Replaces every item, sets the adapter again so the pager rebuilds its pages, and jumps
     * without animation to the last page. Does nothing before onCreate has created the adapter.
     */
    public void setItems(ArrayList<DataType> items) {
        if (pageAdapter == null)
            return;
        pageAdapter.items = items;
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(pageAdapter.getCount() - 1, false);
    }

    @Override
    public String getScreenName() {
        BaseFragment fragment = getCurrentPageFragment();
        return fragment != null ? fragment.getStatName() : null;
    }
    
    /**
     * Moves to the second-to-last page, not to the current page minus one; once the scroll
     * settles, PageListener trims the last page away. Example: with 3 pages it goes to page 1.
     * Returns false when only the first page exists, so the caller can fall back.
     */
    public final boolean goToPreviousPage(boolean needToAnimate) {
        int itemCount = pageAdapter.getCount();
        if (itemCount > 1) {
            pager.setCurrentItem(itemCount - 2, needToAnimate);
            return true;
        } else {
            return false;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        pager.setTouchEnabled(enabled);
    }

    /**
     * Back goes first to the current page's handler from getHeaderInfo, then steps to the previous
     * page, and reaches the activity's default handling only when a single page is left.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentPageFragment();
        boolean backHandled = false;
        if (fragment != null) {
            BaseFragment.BackHandler backHandler = fragment.getHeaderInfo();
            if (backHandler != null) {
                backHandled = backHandler.handleBack();
            }
        }

        if (!backHandled) {
            if (!goToPreviousPage(true)) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        // Setup the pager
        pageAdapter = new PageAdapter(getSupportFragmentManager());
        pageListener = new PageListener();

        pager = new PageSkippingViewPager(this);
        pager.setId(R.id.page_skipping_view_pager);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setPageTransformer(false, new DimPageTransformer());
        pager.addOnPageChangeListener(pageListener);
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pageAdapter);

        addContentView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TActionBar actionBar = getTActionBar();
        // setupActionBar runs before the title view is read, and onTitleViewReady runs only after
        // the title view is bound to the adapter and set to mode 1, the mode PageListener checks.
        setupActionBar(actionBar);

        TitleView titleView = actionBar.getTitleView();
        titleView.setViewPagerAdapter(pageAdapter);
        titleView.setMode(1);
        onTitleViewReady(titleView);

        // Subclasses return false from isGlobalLayoutEnabled to skip the PagerLayoutListener.
        if (isGlobalLayoutEnabled()) {
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));
        }
        
    }

    public boolean isGlobalLayoutEnabled() {
        return true;
    }

    /**
     * Drops every appended page by swapping in a fresh adapter, restores the action bar's default
     * look, and binds the title view to the new adapter.
     */
    public void resetPages() {
        pageAdapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        hideActionBar();
        final TActionBar actionBar = getTActionBar();
        actionBar.setIconOverlayColorEnabled(true);
        actionBar.restoreColors();
        actionBar.resetTitle();
        StatusBarColorHelper.getInstance().applyWindowColor(this);
        TitleView titleView = actionBar.getTitleView();
        titleView.setViewPagerAdapter(pageAdapter);
        dismissSnackbar();
    }

    /**
     * notifyDataSetChanged must come before setCurrentItem so the pager knows the new count when
     * it animates to the new last page.
     */
    public void addItem(DataType data) {
        pageAdapter.items.add(data);
        pageAdapter.notifyDataSetChanged();
        refreshTitleView();
        pager.setCurrentItem(pageAdapter.getCount() - 1, true);
    }

    /**
     * Only stores the listener that setPrimaryItem calls; a later call replaces the earlier one.
     */
    public void showFilter(PagerListener listener) {
        this.pagerListener = listener;
    }
}
