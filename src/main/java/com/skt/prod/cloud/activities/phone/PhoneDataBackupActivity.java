/*
 * Hosts the phone-data backup flow. It first shows PhoneDataBackupSelectFragment for the display
 * name from the intent. onBackupRequested then swaps in BackupProgressFragment with the chosen
 * items. Back is first offered to the current fragment's handler, and every fragment resume logs a
 * screen view named by the fragment now in the content container.
 */
package com.skt.prod.cloud.activities.phone;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.contact.model.BackupBackListener;
import app.phonedata.restore.BackupProgressFragment;
import app.phonedata.restore.PhoneDataBackupSelectFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class PhoneDataBackupActivity extends ToolbarBaseActivity implements PhoneDataBackupSelectFragment.BackupStartListener {

    @Override
    public String getScreenName() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentLayoutId());
        if (fragment instanceof BaseFragment)
            return ((BaseFragment) fragment).getStatName();
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Null if the extra is missing; it is passed as is to newInstance.
        String pathDisplay = intent.getStringExtra("extra_display_name");

        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(ContextCompat.getColor(PhoneDataBackupActivity.this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(PhoneDataBackupActivity.this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.phonedata_backup));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new BackupBackListener(this));

        final PhoneDataBackupSelectFragment fragment = PhoneDataBackupSelectFragment.newInstance(pathDisplay);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(getContentLayoutId(), fragment);
        // A plain commit is used here because onCreate runs before any state is saved.
        fragmentTransaction.commit();
        // One-shot listener that clears itself once the fragment reports it is ready.
        fragment.readyListener = new BaseFragment.ReadyListener() {
            @Override
            public void onReady() {
                fragment.readyListener = null;
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
        };

        FragmentManager fm = getSupportFragmentManager();
        FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logScreen(PhoneDataBackupActivity.this, getScreenName());
            }
        };
        // Not recursive, so only fragments directly in this manager trigger logging, not their
        // child fragments.
        fm.registerFragmentLifecycleCallbacks(callbacks, false);

    }

    @Override
    public void onBackPressed() {
        // The fragment's handler decides first. With no handler, or when it returns false, the
        // default back behaviour runs.
        if (!handleFragmentBack()) {
            super.onBackPressed();
        }
    }

    public final boolean handleFragmentBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentLayoutId());
        if (fragment instanceof BaseFragment) {
            BaseFragment.BackHandler headerInfo = ((BaseFragment) fragment).getHeaderInfo();
            if (headerInfo != null) {
                return headerInfo.handleBack();
            }
        }
        return false;
    }

    @Override
    public void onBackupRequested(String pathId, ArrayList<PhoneData.Item> items) {
        BackupProgressFragment fragment = BackupProgressFragment.newInstance(pathId, items);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(getContentLayoutId(), fragment);
        // The selection fragment is replaced without adding to the back stack, so back does not
        // return to it through the fragment manager. commitAllowingStateLoss avoids the exception
        // that commit() throws after state is saved.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
