/*
 * Shows a five-item menu for how many times a shared link may be opened, and writes the pick back
 * into the owning ShareLinkSettingActivity. Each tap on the list box builds a new dialog. Tapping
 * an item logs a stat event for the pick, stores the matching number in activity.accessCount,
 * shows the matching label in accessCountText and dismisses the dialog. NextClickListener later
 * passes accessCount to createLink when the next button is pressed.
 */
package app.share.apps;

import android.content.DialogInterface;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.a.config.AppConfig;
import app.ui.dialog.ContextMenuDialog;

// 링크공유 설정시 Access Count를 선택하도록 ContextMenuDialog를 표시할 화면의 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class AccessCountClickListener implements View.OnClickListener {

    /**
     * Screen whose public fields receive the chosen item.
     */
    public final ShareLinkSettingActivity activity;

    public AccessCountClickListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Access Count 제한 횟수 선택시 제공되는 ContextMenuDialog.
        // 제공된 5 항목중 하나를 누르면 해당 문자열이 ShareLinkSettingActivity의 accessCountText에 설정되며, ACCESS_COUNT_VALUES 또는 ACCESS_COUNT_VALUES_ALT 중 해당 값이 accessCount값으로 설정된다.
        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(activity, 0);
        builder.setTitle(activity.getString(R.string.share_link_access_count));
        // Item order here must match ACCESS_COUNT_LABELS, ACCESS_COUNT_VALUES and
        // ACCESS_COUNT_VALUES_ALT, since the tapped position indexes all three.
        builder.addItem(activity.getString(R.string.share_link_access_unlimited), false, false);
        builder.addItem(activity.getString(R.string.share_link_access_1time), false, false);
        builder.addItem(activity.getString(R.string.share_link_access_10time), false, false);
        builder.addItem(activity.getString(R.string.share_link_access_50time), false, false);
        builder.addItem(activity.getString(R.string.share_link_access_100time), false, false);
        builder.hideButtonBar();
        // The isChecked flag is ignored, and the dialog is dismissed after the first tap, so this
        // acts as a single choice.
        builder.multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                switch (which) {
                    case 0:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "count.unlimited", "tap");
                        break;
                    case 1:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "count.1", "tap");
                        break;
                    case 2:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "count.10", "tap");
                        break;
                    case 3:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "count.50", "tap");
                        break;
                    case 4:
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(activity.getScreenName(), "count.100", "tap");
                        break;
                    default:
                        break;
                }
                // Example: the fourth item (which 3) logs "count.50" and stores 50, or 15 when
                // AppConfig.isQa. The arrays have five entries, so a position outside 0 to 4 only
                // falls through the switch, then throws here.
                activity.accessCount = AppConfig.isQa ? activity.ACCESS_COUNT_VALUES_ALT[which] : activity.ACCESS_COUNT_VALUES[which];
                activity.accessCountText.setText(activity.ACCESS_COUNT_LABELS[which]);
                dialog.dismiss();
            }
        };

        ContextMenuDialog menuDialog = builder.create();
        menuDialog.show();
    }
}
