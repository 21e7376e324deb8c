/*
 * Settings page for notices. Its title comes from the setting_notice string, its stat name is
 * notice.main, and its shadowless action bar has a back arrow that finishes the hosting activity.
 */
package app.autosave.dialog;

import android.app.Activity;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.Titled;
import app.settings.base.FinishableSettingFragment;

public class NoticeFragment extends FinishableSettingFragment implements Titled {

    /**
     * {@link Titled#getTitle}
     */
    @Override
    public String getTitle() {
        return getString(R.string.setting_notice);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = NoticeFragment.this.getActivity();
                // getActivity can be null once the fragment is detached, and finishing an activity
                // that is already finishing is skipped.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public String getStatName() {
        return "notice.main";
    }
    
}
