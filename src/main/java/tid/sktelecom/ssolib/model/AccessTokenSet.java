/*
 * Serializable record of a login ID, an access token and a creation date. Each setter stores an
 * empty string in place of null or empty input, so values set through them never read back as
 * null. Fields not yet set, or assigned directly, can still be null.
 */
package tid.sktelecom.ssolib.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AccessTokenSet implements Serializable {

	public String createDate;
	public String loginId;
	public String accessToken;

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public String getLoginId() {
		return this.loginId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
	}

	public void setCreateDate(String createDate) {
		this.createDate = TextUtils.isEmpty(createDate) ? "" : createDate;
	}

	public void setLoginId(String loginId) {
		this.loginId = TextUtils.isEmpty(loginId) ? "" : loginId;
	}
}
