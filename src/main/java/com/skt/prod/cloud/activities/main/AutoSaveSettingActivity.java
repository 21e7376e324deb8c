/*
 * Shows the auto-save tutorial fragment as a screen that the back key cannot leave, tinting the
 * status bar to match its top area. The fragment is made menu-visible and user-visible only after
 * it reports that it is ready.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.skt.prod.cloud.R;

import app.base.activity.BaseActivity;
import app.ui.base.list.BaseFragment;
import app.tutorial.autosave.TutorialFragment;
import app.util.Utilities;

import androidx.fragment.app.FragmentTransaction;

public final class AutoSaveSettingActivity extends BaseActivity {

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), AutoSaveSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Composites the gray overlay color over the tutorial top color, then forces alpha to
            // 255 so the status bar color is opaque.
            int statusBarColor = androidx.core.content.ContextCompat.getColor(this, R.color.tutorial_top_bg);
            statusBarColor = androidx.core.graphics.ColorUtils.compositeColors(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7_opacity_15), statusBarColor);
            statusBarColor = androidx.core.graphics.ColorUtils.setAlphaComponent(statusBarColor, 255);
            Utilities.setStatusBarColor(getWindow(), statusBarColor);
        }
        setContentView(R.layout.activity_tutorial);
        final BaseFragment fragment = new TutorialFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_tutorial_container, fragment);
        transaction.commit();
        // commit only schedules the transaction, so the listener set afterwards is in place before
        // the fragment reports ready; it clears itself so it runs once.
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
        // 뒤로 가기를 막는다.
    }
}
