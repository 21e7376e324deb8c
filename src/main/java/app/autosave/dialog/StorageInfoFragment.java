/*
 * Settings page that shows storage information in a web view and answers the app's custom move
 * URLs. The "storage_upgrade" target opens the upgrade activity under request code 1, after
 * network, SIM operator and permission checks. The "mdn_verification" target registers a one-shot
 * broadcast receiver and opens verification. Returning from request 1 or receiving the verified
 * broadcast clears tokenRefreshed and reloads the page. loadWithHeaders puts authentication,
 * device, session and page values into cookies for the loaded URL.
 */
package app.autosave.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.MdnVerificationCheckActivity;
import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.lib.stat.StatManager;

import app.auth.CloudAuthManager;
import app.base.activity.BaseActivity;
import app.base.activity.Titled;
import e.a.a.b.a.support.BroadcastManager;
import app.base.AppContext;
import e.a.a.b.a.device.DeviceProfile;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import app.settings.base.FinishableSettingFragment;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.util.Utilities;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import app.util3.TelcoUtil;
import app.util3.WebControlUtils;

import java.util.HashMap;
import java.util.Map;

public class StorageInfoFragment extends FinishableSettingFragment implements Titled {
    /**
     * Any intent with a non-null action unregisters this receiver, so it handles one broadcast per
     * registration; only the verified action reloads the page. An intent that is null or has no
     * action leaves it registered.
     */
    public class MdnVerifiedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if(intent == null) {
                action = null;
            }
            else {
                action = intent.getAction();
            }

            if(action != null) {
                if(action.equals("com.skt.prod.cloud.MDN_VERIFIED")) {
                    StorageInfoFragment.this.tokenRefreshed = false;
                    StorageInfoFragment.this.reload();
                }

                StorageInfoFragment.this.registerMdnReceiver(false);
            }
        }
    }

    /**
     * Non-null exactly while registered; registerMdnReceiver checks it to avoid registering twice
     * or unregistering a receiver that isn't registered.
     */
    public MdnVerifiedReceiver mdnReceiver;
    /**
     * Holds the elapsedRealtime value, in milliseconds, of the last accepted move URL; it starts
     * at 0, so the first tap passes once the device has been up for more than 500 ms.
     */
    public long lastClickTime;

    public StorageInfoFragment() {
        super();
        this.lastClickTime = 0;
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered with the view, so a later broadcast can't reload a page
        // that has no view.
        this.registerMdnReceiver(false);
        super.onDestroyView();
    }

    @Override
    public boolean handleCustomUrl(String url) {
        // Returns true for every move URL, including ignored repeat taps and unknown targets; any
        // other URL returns false.
        boolean handled = false;
        if(url.startsWith("fennedex-api://move")) {
            long now = SystemClock.elapsedRealtime();
            handled = true;
            // Ignore repeated taps within 500 ms
            if(now - this.lastClickTime < 500) {
                return handled;
            }

            // Only accepted taps update the time: taps at 1000, 1300 and 1600 ms are accepted,
            // dropped and accepted, because 1600 is compared with 1000, not with 1300.
            this.lastClickTime = now;
            String target = Uri.parse(url).getQueryParameter("to");
            // A missing "to" parameter matches neither target, so the URL is handled but nothing
            // opens.
            if(ValidatorUtil.equalsNullSafe((Object) target, (Object) "storage_upgrade")) {
                // When NetworkStatusManager reports isSupported, only an error toast with code 99
                // is shown and no page opens.
                if(NetworkStatusManager.Holder.instance.isSupported()) {
                    CloudToast.showErrorCode(99, null);
                }
                else if("45005".equals(TelephonyUtil.getSimOperatorCode())) {
                    if(PermissionManager.hasPermissions(PermissionManager.phonePermissions)) {
                        StorageUpgradeActivity.launchForResult(this, 1);
                    }
                    else {
                        this.getBaseActivity().requestAppPermissions(PermissionManager.phonePermissions, new BaseActivity.PermissionCallback() {
                            @Override
                            public void onDenied() {
                                // The permission result can arrive after the view is gone, in
                                // which case nothing is launched.
                                if(StorageInfoFragment.this.viewDestroyed) {
                                    return;
                                }

                                StorageUpgradeActivity.launchForResult(StorageInfoFragment.this, 1);
                            }

                            @Override
                            public void onGranted() {
                                if(StorageInfoFragment.this.viewDestroyed) {
                                    return;
                                }

                                StorageUpgradeActivity.launchForResult(StorageInfoFragment.this, 1);
                            }
                        });
                    }
                }
                else {
                    StorageUpgradeActivity.launchForResult(this, 1);
                }
            }
            else if(ValidatorUtil.equalsNullSafe((Object) target, (Object) "mdn_verification")) {
                // The receiver is registered before verification starts, so a broadcast sent while
                // that screen is open is not missed.
                this.registerMdnReceiver(true);
                MdnVerificationCheckActivity.launchWithReviewPopup(this.getActivity(), true);
            }
        }

        return handled;
    }

    /**
     * Passing true creates and registers the receiver only if none exists, and passing false
     * unregisters it only if one exists, so repeated calls with the same argument do nothing more.
     */
    public final void registerMdnReceiver(boolean register) {
        if(register) {
            if(this.mdnReceiver == null) {
                this.mdnReceiver = new MdnVerifiedReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.skt.prod.cloud.MDN_VERIFIED");
                BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(this.mdnReceiver, filter);
            }
        }
        else if(this.mdnReceiver != null) {
            BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(this.mdnReceiver);
            this.mdnReceiver = null;
        }
    }

    @Override
    public String getTitle() {
        return this.getResString(R.string.setting_info_storage);
    }

    @Override
    public void loadWithHeaders(String url) {
        // Cookies are cleared first so that values from an earlier load are not kept; the header
        // map is then handed to setCookies for this URL.
        WebControlUtils.clearCookies();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AUTH_KEY", ((CloudAuthManager) this.authInfo).getSsoId());
        headers.put("X-ACCESS_TOKEN", ((CloudAuthManager) this.authInfo).getAccessToken());
        headers.put("X-USER_ID", String.valueOf(((CloudAuthManager) this.authInfo).getUserNo()));
        headers.put("X-DEVICE_ID", String.valueOf(((CloudAuthManager) this.authInfo).getLastUpdateTime()));
        headers.put("X-SERVICE", "Fennedex");
        headers.put("X-CLIENT_SERVICE_CD", "fennedex");
        headers.put("X-APP_ID", "fennedex_android");
        headers.put("X-APP_VER", "3.5.0");
        headers.put("X-DEVICE_MODEL", DeviceProfile.model);
        headers.put("X-OS", DeviceProfile.getInstance().sdkLabel);
        headers.put("X-TELCO_NAME", TelcoUtil.getTelcoName());
        headers.put("X-VD_ID", Utilities.getDeviceUuid());
        StatManager statManager = (StatManager) ((BaseCloudApplication) AppContext.application).getNetworkService();
        // StatManager keeps one session id for the whole run of the app.
        headers.put("X-SESSION_ID", statManager.sessionId);
        String pageCode = this.getStatName();
        // Whatever ValidatorUtil.isEmpty treats as empty is sent as an empty page code; this
        // class's getStatName returns a fixed code.
        if(ValidatorUtil.isEmpty(pageCode)) {
            pageCode = "";
        }

        headers.put("X-PAGE_CD", pageCode);
        // The secret token and disk id are added only while the hidden folder manager is active.
        if(((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).active) {
            headers.put("X-SECRET_TOKEN", ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token);
            headers.put("X-DISK_ID", String.valueOf(((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId));
        }

        headers.put("X-T_ID", ((CloudAuthManager) this.authInfo).getAccountId());
        WebControlUtils.setCookies(url, headers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the upgrade activity; whatever result it returns, the token flag is
        // reset and the web view reloads so that the page reflects any change. Other request codes
        // go to the superclass.
        switch(requestCode) {
            case 1: {
                this.tokenRefreshed = false;
                this.webView.reload();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageInfoFragment.this.finishPage();
            }
        });
    }

    @Override
    public String getStatName() {
        return "setting.str_info.main";
    }
}
