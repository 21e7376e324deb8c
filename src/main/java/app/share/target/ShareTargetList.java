package app.share.target;

import android.content.Context;
import android.content.pm.ResolveInfo;

import app.base.activity.BaseActivity;
import app.evtano.FileShareController;
import app.share.apps.AppListDialog;
import app.share.apps.AppListDialog.AppViewHolder.AppEntry;
import app.share.apps.AppListDialog.ResolveAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the given ResolveInfo share targets, minus any whose resolvePackageName is in
 * excludedPackages.
 */
public class ShareTargetList extends AppListDialog {
    public List<ResolveInfo> resolveInfos;
    public ShareTargetList.ShareListener listener;

    public interface ShareListener {
    }

    public ShareTargetList(BaseActivity activity, List<ResolveInfo> resolveInfos) {
        super(activity);
        this.resolveInfos = resolveInfos;
    }

    @Override
    public List<AppEntry> queryShareTargets(Context context) {
        List<AppEntry> items = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            // Skip packages that are excluded from the share list
            if (excludedPackages.contains(info.resolvePackageName)) {
                continue;
            }
            items.add(new ResolveAppItem(context, info));
        }
        return items;
    }

    @Override
    public void onAppSelected(AppEntry item) {
        // Read once so the null check and the call use the same listener.
        ShareListener l = listener;
        if (l != null) {
            // Items come only from queryShareTargets, so each one is a ResolveAppItem.
            String resolveInfo = ((ResolveAppItem) item).getPackageName();
            // The listener must be a FileShareController.ShareTargetOwner; any other ShareListener
            // makes this cast throw.
            FileShareController.ShareTargetOwner resultReceiver = (FileShareController.ShareTargetOwner) l;
            resultReceiver.owner.onShareTargetSelected(resolveInfo);
        }
    }
}
