/*
 * Refills the member section of the share-settings screen once a dialog is dismissed. The section
 * is cleared, one member row is added for each user in the fetched result, and the adapter is told
 * to redraw. The owner task gives access to the settings fragment.
 */
package app.share.folder.list;

import com.skt.prod.cloud.activities.share.fragment.SharedFolderSettingFragment;
import com.skt.prod.cloud.model.share.ShareFolderUserData;

import app.base.activity.BaseActivity;
import app.share.api.ShareResults;

import java.util.Iterator;

public class MemberDismissListener implements BaseActivity.DismissListener {
    public final SharedFolderTask owner;
    public final ShareResults.ShareUsersResult response;

    public MemberDismissListener(SharedFolderTask owner, ShareResults.ShareUsersResult response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onDismiss() {
        // Clearing first keeps rows from piling up across reloads. An empty user list leaves the
        // section empty.
        this.owner.fragment.settingAdapter.clearSection(this.owner.fragment.memberItem);
        Iterator<ShareFolderUserData> it = this.response.getUsers().iterator();
        while (it.hasNext()) {
            this.owner.fragment.settingAdapter.addChild(this.owner.fragment.memberItem, new SharedFolderSettingFragment.ShareMemberItemData(it.next()));
        }
        this.owner.fragment.settingAdapter.notifyDataSetChanged();
    }
}
