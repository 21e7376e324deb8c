package app.share.apps;

import android.view.View;

// 링크공유 설정 화면에서 포커스를 다른 곳으로 옮기기 위해 클릭할 배경 화면의 이벤트 핸들러 (ShareLinkSettingActivity 생성자 인자로 apply)
public class RequestFocusClickListener implements View.OnClickListener {
    public final View view;

    public RequestFocusClickListener(ShareLinkSettingActivity activity, View view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Focusing the root content view takes focus away from the name field.
        view.requestFocus();
    }
}
