package app.share.apps;

import android.view.View;

// 링크공유 설정 화면의 닫기 버튼 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class CloseClickListener implements View.OnClickListener {
    public final ShareLinkSettingActivity activity;

    public CloseClickListener(ShareLinkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes without creating a link, discarding the chosen name, expiry and access count.
        activity.finish(); // ShareLinkSettingActivity만 종료
    }
}
