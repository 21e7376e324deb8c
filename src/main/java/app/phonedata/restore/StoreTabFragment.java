/*
 * Two-page tab host with the One Store list at position 0 and the Play Store list at position 1,
 * each with a matching title. After the base view setup, it recolors the tab strip and logs a stat
 * tap naming the chosen store whenever a tab is selected with fromUser set.
 */
package app.phonedata.restore;

import android.os.Bundle;
import android.view.View;

import app.stat.api.StatApi;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.TabFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.TabLayout;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class StoreTabFragment extends TabFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unselected tab text is gray; selected text and the indicator use the point color.
        tabLayout.setTabTextColors(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.gray_14), androidx.core.content.ContextCompat.getColor(requireContext(), R.color.point));
        tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.point));
        tabLayout.setSelectedTabIndicatorPadding(getResources().getDimensionPixelSize(R.dimen.two_tab_indicator_padding));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, boolean fromUser) {
                // Selections with fromUser false are not logged.
                if (fromUser) {
                    // A position other than 0 or 1 would log with a null page name.
                    String page = null;
                    int position = tab.position;
                    if (position == 0) {
                        page = "onestore";
                    } else if (position == 1) {
                        page = "playstore";
                    }

                    StatApi statApi = CloudApplication.getInstance().statApi();
                    String statName = getStatName();

                    ((StatManager) statApi).logEvent(
                            statName,
                            page,
                            "tap");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public BaseFragment createPage(int position) {
        // Positions outside 0 and 1 return null; the page count of 2 sets the valid range.
        switch (position) {
            case 0: {
                return new OneStoreAppListFragment();
            }
            case 1:
                return new PlayStoreListFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.common_one_store_and);
            case 1:
                return getString(R.string.common_play_store_and);
            default:
                return null;
        }
    }
}
