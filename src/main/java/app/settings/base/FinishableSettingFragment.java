/*
 * Base for settings pages shown in a web view, whose close action steps back a page inside a
 * PagerFragment activity; authentication failures get no handling here.
 */
package app.settings.base;

import android.os.Bundle;
import android.view.View;

import app.base.activity.PagerFragment;
import app.ui.base.list.BaseWebViewFragment;

public abstract class FinishableSettingFragment extends BaseWebViewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 이전 페이지로 돌아갈 수 없으면 액티비티를 종료한다.
     */
    @Override
    public void onClose() {
        // Nothing happens when the activity is missing or is not a PagerFragment.
        if (getActivity() != null && getActivity() instanceof PagerFragment) {
            if (((PagerFragment)getActivity()).goToPreviousPage(true) == false) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAuthFailed() {
    }
}
