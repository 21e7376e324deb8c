package app.share.apps;

import android.view.View;

// 링크공유 설정 화면에서 파일명을 Clear시킬 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class ClearClickListener implements View.OnClickListener {
    public final ShareLinkSettingActivity activity;

    public ClearClickListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Empties only the edit field; the fileName and linkName fields stay unchanged.
        activity.filenameEdit.setText("");
    }
}
