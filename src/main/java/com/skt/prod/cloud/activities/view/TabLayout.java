package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A row of equal-width text tabs over a ViewPager, one per page with the page's title, and an
 * indicator bar under the selected tab. Listeners hear whether a selection came from a tap.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, boolean fromUser);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        public final int position;
        public final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int normalTextColor = 0xFF888888;
    private int selectedTextColor = 0xFF000000;
    private int indicatorPadding;
    private int indicatorHeight;
    private int selected = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
        updateTabColors();
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Space left free on each side of the indicator, inside the selected tab. */
    public void setSelectedTabIndicatorPadding(int padding) {
        indicatorPadding = padding;
        invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Builds one tab per page of the pager's adapter and keeps the selection in step with it. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(adapter.getPageTitle(i));
            final int position = i;
            view.setOnClickListener(v -> select(position, true));
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(new Tab(i, view));
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected) {
                    select(position, false);
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        if (count > 0) {
            select(pager.getCurrentItem(), false);
        }
    }

    private void select(int position, boolean fromUser) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab tab = tabs.get(position);
        if (position == selected) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        int previous = selected;
        selected = position;
        updateTabColors();
        invalidate();
        if (previous >= 0) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabUnselected(tabs.get(previous));
            }
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab, fromUser);
        }
        if (fromUser && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    private void updateTabColors() {
        for (Tab tab : tabs) {
            tab.view.setTextColor(tab.position == selected ? selectedTextColor : normalTextColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected >= 0 && selected < getChildCount()) {
            TextView view = tabs.get(selected).view;
            canvas.drawRect(view.getLeft() + indicatorPadding, getHeight() - indicatorHeight,
                    view.getRight() - indicatorPadding, getHeight(), indicatorPaint);
        }
    }
}
