package app.share.apps;

import android.view.View;

import app.util2.CommonUtils;

// 링크명 입력창의 포커스 변경 이벤트 핸들러: 밑줄, 키보드, 리셋 버튼 표시를 갱신 (ShareLinkSettingActivity 생성자 인자로 apply)
public class FilenameFocusListener implements View.OnFocusChangeListener {
    public final ShareLinkSettingActivity activity;

    public FilenameFocusListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The underline is highlighted only while the name field has focus.
        activity.underline.setActivated(hasFocus);
        if (hasFocus)
            CommonUtils.showKeyboard(activity.filenameEdit);
        else
            CommonUtils.hideKeyboard(activity.filenameEdit);
        // Reset button visibility depends on focus, so it is recomputed on every focus change.
        ShareLinkSettingActivity.refreshResetVisibility(activity);
    }
}
