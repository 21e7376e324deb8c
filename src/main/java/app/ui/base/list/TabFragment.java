/*
 * Hosts a ViewPager of child BaseFragments built on demand through createPage, with a tab layout
 * bound to it and the landing tab read from the fragment arguments. Header info, stat name and the
 * user-visible hint are delegated to the current child. onCreate marks the stat as sent, so this
 * container never logs a screen of its own. Child lookups return null until onCreateView has
 * created viewPager and pagerAdapter.
 */
package app.ui.base.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CViewPager;
import com.skt.prod.cloud.activities.view.TabLayout;

import app.pager.PageSkippingPagerAdapter;

public abstract class TabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public TabAdapter pagerAdapter;

    public CViewPager viewPager;

    public TabLayout tabLayout;

    public abstract int getPageCount();

    public abstract BaseFragment createPage(final int position);

    public abstract CharSequence getPageTitle(final int position);

    @Override
    public BackHandler getHeaderInfo() {
        BaseFragment fragment = getCurrentChildFragment();
        if (fragment != null) {
            return fragment.getHeaderInfo();
        }
        return null;
    }

    @Override
    public String getStatName() {
        BaseFragment fragment = getCurrentChildFragment();
        if (fragment != null) {
            return fragment.getStatName();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_tab, container, false);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new TabAdapter(getChildFragmentManager());

        viewPager = (CViewPager) rootView.findViewById(R.id.vp_fragment_main_content);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_fragment_main_content_tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps up to two pages on each side of the current one alive when off screen.
        viewPager.setOffscreenPageLimit(2);

        Bundle bundle = getArguments();
        // Missing arguments or a missing key give -1, which keeps the pager's default page. For
        // example, a value of 1 opens the second tab without animation.
        final int pageIndex = bundle == null ? -1 : bundle.getInt("extra_landing_tab_id", -1);
        if (pageIndex > -1) {
            viewPager.setCurrentItem(pageIndex, false);
        }

        viewPager.setCurrentItem(viewPager.getCurrentItem());
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so statSent already holds before any focus can occur.
        markStatSent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first, so this container's focus state updates before the current child gets
        // the same hint. Other pages do not receive it.
        super.setUserVisibleHint(isVisibleToUser);
        BaseFragment fragment = getCurrentChildFragment();
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 뷰페이저의 아답터.
     */
    public final class TabAdapter extends PageSkippingPagerAdapter {

        public TabAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The primary item passes to the base adapter only while this container is
            // user-visible.
            if (TabFragment.this.userVisible) {
                super.setPrimaryItem(container, position, object);
            }
        }

        @Override
        public final int getCount() {
            // getCount and createFragment delegate to the subclass's getPageCount and createPage.
            return TabFragment.this.getPageCount();
        }

        @Override
        public final Fragment createFragment(final int position) {
            return createPage(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabFragment.this.getPageTitle(position);
        }
    }

    /**
     * Requires the view to exist; before onCreateView runs, viewPager is null and this throws.
     */
    public final void selectTab(final int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Returns null before the view exists. This relies on onCreateView setting pagerAdapter
     * together with viewPager.
     */
    public BaseFragment getCurrentChildFragment() {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            return pagerAdapter.getFragment(currentPosition);
        }
        return null;
    }

}
