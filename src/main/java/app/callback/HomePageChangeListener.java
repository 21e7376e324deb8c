/*
 * Toggles the home action bar according to the pager's scroll state. Scroll offsets and page
 * selection are ignored.
 */
package app.callback;

import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.activities.main.HomeGMActivity;

public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

  public final HomeGMActivity activity;

  public HomePageChangeListener(HomeGMActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Not implemented
  }

  @Override
  public void onPageSelected(int value) {
    // Not implemented
  }

  @Override
  public void onPageScrollStateChanged(int value) {
    activity.removeActionBarBottomLine();
    // State 0 is ViewPager.SCROLL_STATE_IDLE, so the bar hides when paging settles and shows while
    // dragging or settling. The bottom line is removed on every state change.
    if (value == 0) {
      activity.hideActionBar();
    } else {
      activity.showActionBar();
    }
  }
}
