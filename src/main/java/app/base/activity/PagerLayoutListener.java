package app.base.activity;

import android.view.ViewTreeObserver;

import z.x.y_2;

public class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PagerFragment host;

    public PagerLayoutListener(PagerFragment host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        // Reports the current page to the host's page listener on a global layout pass.
        this.host.pageListener.onPageSelected(host.viewPager.getCurrentItem());
        y_2.a(host.viewPager, this);
    }
}
