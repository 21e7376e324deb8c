package app.share.apps;

import android.text.Editable;
import android.text.TextWatcher;

// 링크명 입력창의 텍스트 변경 이벤트 핸들러: 리셋 버튼 표시를 갱신 (ShareLinkSettingActivity 에서 addTextChangedListener 로 등록)
public class FilenameTextWatcher implements TextWatcher {
    public final ShareLinkSettingActivity activity;

    public FilenameTextWatcher(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The reset button shows only for a non-empty focused field, so every edit rechecks it.
        ShareLinkSettingActivity.refreshResetVisibility(activity);
    }
}
