package app.settings.base;

import android.os.Bundle;
import android.view.View;

import app.base.activity.PagerFragment;
import app.ui.base.list.BaseWebViewFragment;

public abstract class FinishableSettingFragment extends BaseWebViewFragment {

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
    }

    /**
     * 이전 페이지로 돌아갈 수 없으면 액티비티를 종료한다.
     */
    @Override
    public void onClose() {
        // This does nothing unless the host is a PagerFragment. The activity finishes only when
        // there is no previous page to go back to.
        if (o() != null && o() instanceof PagerFragment) {
            if (((PagerFragment)o()).goToPreviousPage(true) == false) {
                o().finish();
            }
        }
    }

    /**
     * Auth failures are ignored here.
     */
    @Override
    public void onAuthFailed() {
    }
}
