/*
 * Builds the list of targets for sending a link and acts on the one the user picks.
 * queryShareTargets puts a copy-to-clipboard entry first, then the default SMS app, then any
 * installed preferredPackages in array order, then every other app that accepts plain-text
 * ACTION_SEND. onAppSelected either copies link to the clipboard or starts ACTION_SEND aimed at
 * the chosen app's activity. The constructor sets link, and onAppSelected reads it.
 */
package app.share.apps;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Telephony;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import java.util.ArrayList;
import java.util.List;

import app.base.activity.BaseActivity;
import app.toast.CloudToast;
import app.util2.ValidatorUtil;

/**
 * ShareChooser - 링크 URI를 클립보드에 복사하는 기능이 추가된 {@link AppListDialog}
 */
public class ShareChooser extends AppListDialog {
    /**
     * Text that is copied or sent; it is read only when an entry is selected, so a change made
     * before then affects what is shared.
     */
    public String link;

    public ShareChooser(BaseActivity activity, String link) {
        super(activity);
        this.link = link;

        dialogBuilder.setTitleText(dialogBuilder.context.getString(R.string.share_link_send));
    }

    @Override
    public List<AppViewHolder.AppEntry> queryShareTargets(Context context) {
        List<AppViewHolder.AppEntry> targets = new ArrayList<AppViewHolder.AppEntry>();
        // 클립보드 복사 아이템 먼저 추가
        targets.add(new CopyLinkItem(context));
        app.startup.BaseCloudApplication app = CloudApplication.getInstance();

        // 텍스트 공유가 가능한 앱 목록
        List<ResolveInfo> appLists = new ArrayList<ResolveInfo>();
        PackageManager mPm = app.getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The extra text only shapes the query; the real link is attached in onAppSelected.
        i.putExtra(Intent.EXTRA_TEXT, "for package search");
        List<ResolveInfo> resolveInfoList = mPm.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo info : resolveInfoList) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            // Packages starting with com.skt.prod.cloud and those in excludedPackages are dropped
            // before any ordering step.
            if (packageName.startsWith("com.skt.prod.cloud")
                    || excludedPackages.contains(packageName))
                continue;
            appLists.add(info);
        }


        // getDefaultSmsPackage needs API 19, so older devices get no SMS-first slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            int index = indexOfPackage(appLists, defaultSmsPackage, null);
            if (index >= 0) {
                ResolveAppItem appItem = new ResolveAppItem(context, appLists.get(index));
                targets.add(appItem);
                // Removing the matched entry keeps it from being added again by the preferred or
                // remaining loops; for example, a default SMS app that is also preferred appears
                // once, in the SMS slot.
                appLists.remove(index);
            }
        }

        for (String prefer : preferredPackages) {
            final String line = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
            int index;
            // The second preferred package (LINE) is matched together with its chat activity class.
            // The other preferred packages are matched by package alone.
            if (ValidatorUtil.equalsNullSafe(prefer, preferredPackages[1])) {
                index = indexOfPackage(appLists, prefer, line);
            } else {
                index = indexOfPackage(appLists, prefer, null);
            }
            if (index >= 0) {
                ResolveAppItem appItem = new ResolveAppItem(context, appLists.get(index));
                targets.add(appItem);
                appLists.remove(index);
            }
        }

        // Whatever is left keeps the order queryIntentActivities returned.
        for (ResolveInfo info : appLists) {
            if (excludedPackages.contains(info.activityInfo.packageName)
                    || "com.skt.prod.cloud".equals(info.activityInfo.packageName))
                continue;
            targets.add(new ResolveAppItem(context, info));
        }
        return targets;
    }

    @Override
    public void onAppSelected(AppViewHolder.AppEntry app) {
        if (app instanceof CopyLinkItem) {
            // 클립보드 복사
            ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is used as both the clip label and the clip text.
            cbm.setPrimaryClip(ClipData.newPlainText(link, link));
            CloudToast.showResource(R.string.link_copy_desc, Toast.LENGTH_SHORT);
        } else {
            // 앱 선택되면 안드로이드 Share Intent 실행
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
            // queryShareTargets builds only CopyLinkItem and ResolveAppItem entries, so any entry
            // from it that is not a CopyLinkItem passes this cast.
            ResolveAppItem item = (ResolveAppItem) app;
            // Limits the send intent to the chosen app's activity, so the system chooser is not
            // shown again.
            intent.setPackage(item.getPackageName());
            // Naming the exact activity matters for packages with several send activities, such as
            // the LINE chat picker matched above.
            intent.setClassName(item.resolveInfo.activityInfo.packageName, item.resolveInfo.activityInfo.name);
            activity.startActivity(intent);
        }
    }

    /**
     * 링크 복사 아이템
     */
    public static class CopyLinkItem implements AppViewHolder.AppEntry {
        /**
         * Context used to resolve the label string and the icon drawable.
         */
        public Context context;
        public CopyLinkItem(Context context) { this.context = context; }

        @Override
        public String getLabel() {
            return context.getString(R.string.share_copy_link_and);
        }

        @Override
        public Drawable getIcon() {
            return ContextCompat.getDrawable(context, R.drawable.popup_icon_link);
        }
    }
}
