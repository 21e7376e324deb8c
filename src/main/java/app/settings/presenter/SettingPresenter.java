package app.settings.presenter;

import app.base.activity.NullableValueCallback;

/**
 * <pre>
 * app.settings.presenter
 * SettingPresenter.java
 * </pre>
 *
 * Description : 설정의 특정 화면을 출력하는 presenter
 */
public interface SettingPresenter extends NullableValueCallback<SettingView> {
}
