/*
 * Opens SettingActivity's clear-device screen from the held host when its dialog reports a click;
 * the which argument does not change the outcome.
 */
package app.club.upload;

import android.content.DialogInterface;

import app.base.activity.BaseActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;

public final class SettingOpenClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;

    public SettingOpenClickListener(BaseActivity host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingActivity.launchClearDevice(this.host);
    }
}
