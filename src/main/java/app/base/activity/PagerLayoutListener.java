/*
 * On the pager's first global layout, reports its current page to the host's page listener once,
 * then unregisters itself so later layouts do not repeat it.
 */
package app.base.activity;

import app.common.CollectionUtil;
import android.view.ViewTreeObserver;


public class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final PagerFragment host;

    public PagerLayoutListener(PagerFragment host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        this.host.pageListener.onPageSelected(host.pager.getCurrentItem());
        CollectionUtil.removeGlobalLayoutListener(host.pager, this);
    }
}
