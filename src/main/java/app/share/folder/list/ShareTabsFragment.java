package app.share.folder.list;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;

import app.ui.base.list.BaseFragment;
import app.ui.base.list.TabFragment;

/**
 * The two tabs of the share screen: the folders this user shares with others (0) and the folders
 * others share with this user, with their pending invitations (1). "extra_landing_tab_id" in the
 * arguments picks the tab shown first.
 */
public class ShareTabsFragment extends TabFragment {
    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return getString(R.string.share_folder_sharing);
        } else if (position == 1) {
            return getString(R.string.share_folder_shared);
        }
        return null;
    }

    @Override
    public BaseFragment createPage(int position) {
        if (position == 0) {
            return new SharedFolderContentFragment();
        } else if (position == 1) {
            return new SharedFolderFragment();
        }
        return null;
    }
}
