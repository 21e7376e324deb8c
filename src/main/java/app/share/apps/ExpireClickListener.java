/*
 * Shows a five-item menu of link lifetimes in days and writes the pick back into the owning
 * ShareLinkSettingActivity. Each tap on the list box builds a fresh dialog. Tapping an item logs a
 * stat event, stores the day count in activity.expireDays, shows the matching label in expireText
 * and dismisses the dialog. Until a pick is made, expireDays keeps the activity's default of the
 * third entry: 30 days, or 3 when AppConfig.isQa.
 */
package app.share.apps;

import android.content.DialogInterface;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.a.config.AppConfig;
import app.ui.dialog.ContextMenuDialog;

// 링크공유 설정시 링크 만료일을 선택하도록 ContextMenuDialog를 표시하는 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class ExpireClickListener implements View.OnClickListener {

    /**
     * Screen whose expireDays and expireText are updated by the pick.
     */
    public final ShareLinkSettingActivity activity;

    public ExpireClickListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 만료일 선택시 제공되는 ContextMenuDialog.
        // 제공된 5 항목중 하나를 누르면 해당 문자열이 ShareLinkSettingActivity의 expireText에 설정되며, 만료일 값은 EXPIRE_DAYS 또는 EXPIRE_DAYS_ALT 중 해당 값으로 expireDays에 설정된다.
        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(activity, 0);
        builder.setTitle(activity.getString(R.string.share_link_access_expire));
        // Item order must match EXPIRE_LABELS, EXPIRE_DAYS and EXPIRE_DAYS_ALT, because the tapped
        // position indexes all three.
        builder.addItem(activity.getString(R.string.share_link_expire_1day), false, false);
        builder.addItem(activity.getString(R.string.share_link_expire_10day), false, false);
        builder.addItem(activity.getString(R.string.share_link_expire_30day), false, false);
        builder.addItem(activity.getString(R.string.share_link_expire_60day), false, false);
        builder.addItem(activity.getString(R.string.share_link_expire_90day), false, false);
        builder.hideButtonBar();
        // The isChecked flag is not read; one tap picks an item and closes the dialog.
        builder.multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                switch (which) {
                    case 0:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "day.1", "tap");
                        break;
                    case 1:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "day.10", "tap");
                        break;
                    case 2:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "day.30", "tap");
                        break;
                    case 3:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "day.60", "tap");
                        break;
                    case 4:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "day.90", "tap");
                        break;
                    default:
                        break;
                }
                // Example: the last item (which 4) logs "day.90" and stores 90, or 5 when
                // AppConfig.isQa. A position outside 0 to 4 would throw here, because each array
                // has five entries.
                activity.expireDays = AppConfig.isQa ? ShareLinkSettingActivity.EXPIRE_DAYS_ALT[which] : ShareLinkSettingActivity.EXPIRE_DAYS[which];
                activity.expireText.setText(ShareLinkSettingActivity.EXPIRE_LABELS[which]);
                dialog.dismiss();
            }
        };

        ContextMenuDialog menuDialog = builder.create();
        menuDialog.show();
    }
}
