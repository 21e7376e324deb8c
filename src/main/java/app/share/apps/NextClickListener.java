/*
 * Sends the trimmed link name, along with the chosen expiry and access count, to the activity's
 * createLink.
 */
package app.share.apps;

import android.view.View;

import app.util2.ValidatorUtil;

// 링크공유 설정 화면의 다음 버튼 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class NextClickListener implements View.OnClickListener {
    public final ShareLinkSettingActivity activity;

    public NextClickListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This checks the names from getInitialNames, not the edited text, so an empty edit field
        // still reaches createLink.
        if(ValidatorUtil.isBlank(activity.fileName)
                || ValidatorUtil.isBlank(activity.linkName))
            return;
        // 액션 발행
        String name = activity.filenameEdit.getText().toString().trim();
        activity.createLink(name, activity.fileName, activity.expireDays, activity.accessCount);
    }
}
