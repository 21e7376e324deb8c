/*
 * Base for settings pages built on PasswordFragment. On view creation, the selected page is pushed
 * below the action bar. updateTitleIndent lets a page swap the title resource stored in the
 * SettingActivity's last page entry.
 */
package app.settings.base;

import android.os.Bundle;
import android.view.View;

import app.password.PasswordFragment;

import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

public abstract class SettingPageFragment extends PasswordFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 액션바 높이만큼 상단 패딩을 추가한다.
        if (isSelectedPage()) {
            TActionBar actionBar = getActionBarView();
            if (actionBar != null) {
                int left = view.getPaddingLeft();
                int top = view.getPaddingTop();
                int right = view.getPaddingRight();
                int bottom = view.getPaddingBottom();

                // Example: a layout top of 16, an action bar of 56 and a fake status bar of 24
                // give 96.
                top += actionBar.getOriginHeight();
                top += actionBar.getFakeStatusBarHeight();

                view.setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * 설정 페이지 타이틀 리소스를 변경하고 타이틀 뷰를 갱신한다.
     *
     * @param titleRes
     */
    public final void updateTitleIndent(int titleRes) {
        // Negative ids are ignored, as are activities other than SettingActivity and a missing
        // last item.
        if (titleRes < 0) {
            return;
        }
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity == false) {
            return;
        }
        SettingPageInfo settingPageInfo = (SettingPageInfo) ((SettingActivity)activity).getLastItem();
        if (settingPageInfo == null) {
            return;
        }
        settingPageInfo.titleResId = titleRes;
        // Invalidating the title view makes it redraw after titleResId has changed.
        getActionBarView().getTitleView().invalidate();
    }
}
