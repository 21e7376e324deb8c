/*
 * Hosts the settings screen for a shared folder in one of two modes chosen by an intent extra: a
 * share the user received or a share the user sent. onCreate reads the mode and the folder, builds
 * the matching fragment with the folder set on it, and places it in the content container. A
 * missing intent, mode or folder, or an unknown mode, closes the screen. The static start methods
 * write the same two extras. The two finish methods each clear one sharing flag on the folder and
 * return it with their own result code.
 */
package com.skt.prod.cloud.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderSettingFragment;
import com.skt.prod.cloud.activities.share.fragment.SharingFolderSettingFragment;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;

import androidx.fragment.app.FragmentTransaction;

public class ShareFolderSettingActivity extends ToolbarBaseActivity {
    private static final String EXTRA_SHARE_FOLDER_TYPE = "extra_share_folder_type";
    private static final String EXTRA_SHARE_FOLDER_DATA = "extra_share_folder_data";
    /**
     * Both codes are based on RESULT_FIRST_USER, so they stay clear of RESULT_OK and
     * RESULT_CANCELED.
     */
    private static final int TYPE_UNSHARED_RESULT = RESULT_FIRST_USER;
    private static final int TYPE_EXIT_RESULT = RESULT_FIRST_USER + 1;

    public static final int TYPE_RECEIVE_SETTING = 0; // 받은 공유
    public static final int TYPE_SEND_SETTING = 1; // 보낸 공유
    public int folderType;
    public FileData folderData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.share_setting));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 is the default when the extra is absent, so it marks a launch without a mode.
        folderType = intent.getIntExtra(EXTRA_SHARE_FOLDER_TYPE, -1);
        folderData = intent.getParcelableExtra(EXTRA_SHARE_FOLDER_DATA);
        if (folderType == -1 || folderData == null) {
            finish();
            return;
        }

        BaseFragment fragment = null;

        if (folderType == TYPE_RECEIVE_SETTING) {
            SharedFolderSettingFragment sharedFolderSettingFragment = new SharedFolderSettingFragment();
            fragment = sharedFolderSettingFragment;
            sharedFolderSettingFragment.fileData = folderData;
        } else if (folderType == TYPE_SEND_SETTING) {
            SharingFolderSettingFragment sharingFolderSettingFragment = new SharingFolderSettingFragment();
            fragment = sharingFolderSettingFragment;
            sharingFolderSettingFragment.file = folderData;
        }

        // A mode other than 0 or 1 leaves no fragment, and the screen closes.
        if (fragment == null) {
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_activity_base_app_compat_content, fragment);
        transaction.commit();
    }

    @Override
    public String getScreenName() {
        // Any type other than the receive mode reports the send screen name.
        return folderType == TYPE_RECEIVE_SETTING ? "share.receive.setting" : "share.send.setting";
    }

    public static void startReceiveSettingActivity(Activity a, int requestCode, FileData d) {
        Intent i = new Intent(a, ShareFolderSettingActivity.class);
        i.putExtra(EXTRA_SHARE_FOLDER_TYPE, TYPE_RECEIVE_SETTING);
        i.putExtra(EXTRA_SHARE_FOLDER_DATA, d);
        a.startActivityForResult(i, requestCode);
    }

    public static void startReceiveSettingFromFragment(BaseFragment f, int requestCode, FileData data) {
        // When f.getActivity() returns null, no activity is started and the request code never
        // comes back.
        androidx.fragment.app.FragmentActivity o = f.getActivity();
        if (o == null)
            return;
        Intent i = new Intent(o, ShareFolderSettingActivity.class);
        i.putExtra(EXTRA_SHARE_FOLDER_TYPE, TYPE_RECEIVE_SETTING);
        i.putExtra(EXTRA_SHARE_FOLDER_DATA, data);
        f.startActivityForResult(i, requestCode);
    }

    /**
     * Like startReceiveSettingFromFragment, does nothing when the fragment has no activity.
     */
    public static void startSendSettingFromFragment(BaseFragment f, int requestCode, FileData data) {
        androidx.fragment.app.FragmentActivity o = f.getActivity();
        if (o == null)
            return;
        Intent i = new Intent(o, ShareFolderSettingActivity.class);
        i.putExtra(EXTRA_SHARE_FOLDER_TYPE, TYPE_SEND_SETTING);
        i.putExtra(EXTRA_SHARE_FOLDER_DATA, data);
        f.startActivityForResult(i, requestCode);
    }

    /**
     * Clears sharedYn and returns the folder with result code RESULT_FIRST_USER.
     */
    public void finishWithUnsharedResult() {
        Intent intent = new Intent();
        folderData.sharedYn = false;
        intent.putExtra(EXTRA_SHARE_FOLDER_DATA, folderData);
        setResult(TYPE_UNSHARED_RESULT, intent);
        finish();
    }

    /**
     * Clears sharingYn, not sharedYn, and returns the folder with result code RESULT_FIRST_USER +
     * 1.
     */
    public void finishWithExitResult() {
        Intent intent = new Intent();
        folderData.sharingYn = false;
        intent.putExtra(EXTRA_SHARE_FOLDER_DATA, folderData);
        setResult(TYPE_EXIT_RESULT, intent);
        finish();
    }
}
