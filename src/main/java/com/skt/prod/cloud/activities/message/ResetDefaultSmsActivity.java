package com.skt.prod.cloud.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.skt.prod.cloud.business.CloudPreferenceManager;

/**
 * Shown when messaging is used while this app is still the default SMS app after a restore: asks
 * the user to give the role back to the messaging app that had it before, then closes.
 */
public class ResetDefaultSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String previousApp = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDefaultMessageApp();
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !TextUtils.isEmpty(previousApp)) {
                intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previousApp);
            } else {
                // From Android 10 an app can ask the role only for itself; the user picks the
                // messaging app in the default apps settings.
                intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                // No screen to change the default: nothing more to do here.
            }
        }
        finish();
    }
}
