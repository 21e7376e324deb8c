package app.settings.presenter;

import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;

/**
 * <pre>
 * app.settings.presenter
 * SettingPageInfoCallback.java
 * </pre>
 *
 * Description : 설정 페이지에 대한 정보를 가져옴.
 */
public interface SettingPageInfoCallback {
	/**
	 * Receives the settings page info once it has been loaded.
	 */
	void onPageInfoLoaded(SettingPageInfo pageInfo);
}
