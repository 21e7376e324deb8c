package app.settings.presenter;

/**
 * <pre>
 * app.settings.presenter
 * SettingView.java
 * </pre>
 *
 * Description : 특정 설정에 대한 내용을 출력한다.
 */
public interface SettingView {

}
