/*
 * Hosts the multimedia backup screen. It styles the action bar with a close button, makes sure the
 * storage permissions have been asked for, and then places a PhoneDataMultimediaFragment in the
 * content container. Back presses and the analytics screen name are passed on to whatever
 * BaseFragment is in that container at the time.
 */
package com.skt.prod.cloud.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.BaseActivity;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.contact.model.MultimediaBackupCloseListener;
import app.phonedata.restore.PhoneDataMultimediaFragment;
import app.permission2.PermissionManager;

public class PhoneDataMultimediaBackupActivity extends ToolbarBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TActionBar actionBar = getTActionBar();

        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.phonedata_multimedia));
        actionBar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new MultimediaBackupCloseListener(this));

        // If all storage permissions are already granted, the fragment is added at once. Otherwise
        // both permission outcomes add it from the callback, so either path adds it once.
        final PermissionManager.Permission[] permissions = PermissionManager.storagePermissions;
        if (!PermissionManager.isGranted(permissions)) {
            // 권한 허용 여부와 관계없이 화면을 구성한다.
            requestAppPermissions(permissions, new BaseActivity.PermissionCallback() {

                @Override
                public void onGranted() {
                    showFragment(PhoneDataMultimediaBackupActivity.this);
                }

                @Override
                public void onDenied() {
                    showFragment(PhoneDataMultimediaBackupActivity.this);
                }
            });
        } else {
            addFragment();
        }

    }


    public static void showFragment(PhoneDataMultimediaBackupActivity phoneDataMultimediaBackupActivity) {
        phoneDataMultimediaBackupActivity.addFragment();
    }

    /**
     * Uses replace rather than add, so a second call leaves one fragment instead of two.
     * commitAllowingStateLoss lets the transaction run even if the permission result arrives after
     * the activity state has been saved.
     */
    public final void addFragment() {
        PhoneDataMultimediaFragment fragment = PhoneDataMultimediaFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(getContentLayoutId(), fragment);
        ft.commitAllowingStateLoss();

        // Fragment transactions are committed asynchronously, so the listener is assigned before
        // the fragment starts running. On ready, the listener removes itself so it fires only
        // once.
        fragment.readyListener = new BaseFragment.ReadyListener() {

            @Override
            public void onReady() {
                fragment.readyListener = null;
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        boolean isConsumed = consumeBackPressed();

        if (!isConsumed) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the container holds a BaseFragment whose back handler exists and
     * reports the press as consumed. Any other fragment type, a null handler or a false result
     * gives false, and the superclass then handles the press.
     */
    public final boolean consumeBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(getContentLayoutId());
        if (fragment instanceof BaseFragment) {
            BaseFragment.BackHandler backHandler = ((BaseFragment) fragment).getHeaderInfo();
            if (backHandler != null) {
                boolean consumed = backHandler.handleBack();
                if (consumed) {
                    return true;
                }
            }
        }

        return false;
    }


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhoneDataMultimediaBackupActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a BaseFragment.
     */
    @Override
    public String getScreenName() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(getContentLayoutId());
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getStatName();
        }

        return null;
    }

}
