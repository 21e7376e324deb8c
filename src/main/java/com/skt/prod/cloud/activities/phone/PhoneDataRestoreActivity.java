/*
 * Shows the restore flow for one backed-up device, whose PhoneData arrives in the launch intent
 * under "extra_device_info_data". During setup it styles the action bar, registers a
 * RestoreLoadTask in this activity's task group, and adds fragment lifecycle callbacks so each
 * resumed fragment logs a screen. When the selection fragment reports a restore request through
 * RestoreRequestListener, the content container is swapped for a PhoneDataRestoreFragment that
 * carries the chosen items. Back presses and the screen name are passed on to the current
 * BaseFragment.
 */
package com.skt.prod.cloud.activities.phone;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.stat.StatManager;

import app.backup.module.ModuleEvents;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.contact.model.RestoreBackListener;
import app.contact.model.RestoreLoadTask;
import app.phonedata.restore.PhoneDataRestoreFragment;
import app.phonedata.restore.PhoneDataRestoreSelectFragment;
import app.di.activities.AppComponent;
import app.stat.api.StatApi;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;

public class PhoneDataRestoreActivity extends ToolbarBaseActivity implements PhoneDataRestoreSelectFragment.RestoreRequestListener {


    /**
     * Assigned only after onCreate has checked the intent extra, so it is non-null once onCreate
     * completes normally.
     */
    public PhoneData phoneData;

    /**
     * Taken from the application component's analyticsProvider during onCreate.
     */
    public ModuleEvents dataRestorer;

    /**
     * The PhoneData is parcelled under the same key that onCreate reads back.
     */
    public static void start(Fragment fragment, PhoneData phoneData) {
        Intent intent = new Intent(fragment.getContext(), PhoneDataRestoreActivity.class);
        intent.putExtra("extra_device_info_data", phoneData);
        fragment.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PhoneData phoneData = getIntent().getParcelableExtra("extra_device_info_data");
        // A missing extra finishes the activity and returns early. This skips all later setup,
        // including the lifecycle callback registration.
        if (phoneData == null) {
            finish();
            return;
        }
        this.phoneData = phoneData;

        CloudApplication application = (CloudApplication) CloudApplication.getInstance();
        AppComponent appComponent = (AppComponent) application.getPreferences();
        dataRestorer = appComponent.analyticsProvider.get();

        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(getString(R.string.phonedata_restore));

        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new RestoreBackListener(this));



        // The group is looked up or created for this activity, and the load task is registered in
        // it.
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> cancelableTask = new RestoreLoadTask(this);
        taskGroup.addTask(cancelableTask);
        cancelableTask.stop();


        // 스탯용도로 프레그먼트의 생명주기를 받기 위해 아래와 같이 추가 하였습니다.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                StatApi statApi = (StatApi) CloudApplication.getInstance().getNetworkService();
                ((StatManager) statApi).logScreen(PhoneDataRestoreActivity.this, getScreenName());
            }
        };
        // Passing false limits the callback to fragments added directly to this activity's
        // manager, so nested child fragments log nothing. The logged name comes from
        // getScreenName, so it reflects whichever fragment is in the content container at the time
        // of the resume.
        fragmentManager.registerFragmentLifecycleCallbacks(callbacks, false);
    }

    @Override
    public void onBackPressed() {
        boolean isConsumed = consumeBackPressed();

        if (!isConsumed) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(getContentLayoutId());
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getStatName();
        }

        return null;
    }

    /**
     * Returns true only when a BaseFragment in the container supplies a back handler and that
     * handler consumes the press. Otherwise onBackPressed falls through to the superclass.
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

    /**
     * The selection fragment is replaced without being added to the back stack, so a back press
     * from the restore fragment does not pop back to selection.
     */
    @Override
    public void onRestoreRequested(String deviceId, long restoreTime, long totalCapacity, ArrayList<PhoneData.Item> restores, PhoneData.Item sms) {
        PhoneDataRestoreFragment fragment = PhoneDataRestoreFragment.newInstance(deviceId, restoreTime, totalCapacity, restores, sms);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(getContentLayoutId(), fragment);
        ft.commitAllowingStateLoss();
    }

}
