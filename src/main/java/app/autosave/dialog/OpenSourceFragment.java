/*
 * Page whose action bar has no shadow and whose back arrow closes the page through finishPage; its
 * stat name is etc.app.opensource.
 */
package app.autosave.dialog;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.settings.base.FinishableSettingFragment;

public class OpenSourceFragment extends FinishableSettingFragment {

    @Override
    public String getStatName() {
        return "etc.app.opensource";
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(OpenSourceFragment.this);
            }
        });
    }

    /**
     * Static helper used by the back-arrow click to reach the fragment's finishPage.
     */
    public static void goBack(OpenSourceFragment fragment) {
        fragment.finishPage();
    }
}
