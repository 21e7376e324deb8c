/*
 * Stores one SSO session token with its login, session, type and flag values, and orders tokens by
 * creation date so that sorting puts the newest first. The setters turn null or empty input into
 * an empty string, except setType, which stores its argument unchanged.
 */
package tid.sktelecom.ssolib.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SSOToken implements Serializable, Comparable<SSOToken> {
	public String mType;
	public String mLoginID;
	public String mSessionID;
	public String mSSOToken;
	public String mCreateDate;
	public String mRealYN;
	public String mVisibleType;
	public String mLocalAutoLoginYn;
	public String mTokenRefreshYn;

	/**
	 * Compares by mCreateDate only, newest first.
	 * 
	 * @param another
	 * @return 0 if both dates are the same reference; a null date sorts first
	 */
	@Override
	public int compareTo(SSOToken another) {
		// Uses another.compareTo(this) for descending lexicographic order: with this="b" and
		// another="a" the result is negative, so this sorts first. That matches time order only if
		// every date uses one fixed-width format. An empty date, which setCreateDate stores for
		// null input, sorts after every non-empty one. A null date, possible only by writing the
		// field directly, sorts first, and two nulls compare equal. A null argument throws
		// NullPointerException.
		return mCreateDate == another.mCreateDate ? 0
				: mCreateDate == null ? -1
						: another.mCreateDate == null ? 1 : another.mCreateDate
								.compareTo(mCreateDate);
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public String getLocalAutoLoginYn() {
		return mLocalAutoLoginYn;
	}

	public String getLoginID() {
		return mLoginID;
	}

	public String getRealYN() {
		return mRealYN;
	}

	public String getSSOToken() {
		return mSSOToken;
	}

	public String getSessionID() {
		return mSessionID;
	}

	public String getTokenRefreshYn() {
		return mTokenRefreshYn;
	}

	public String getType() {
		return mType;
	}

	public String getVisibleType() {
		return mVisibleType;
	}

	public void setCreateDate(String createDate) {
		mCreateDate = TextUtils.isEmpty(createDate) ? "" : createDate;
	}

	public void setLocalAutoLoginYn(String localAutoLoginYn) {
		mLocalAutoLoginYn = TextUtils.isEmpty(localAutoLoginYn) ? ""
				: localAutoLoginYn;
	}

	public void setLoginID(String loginID) {
		mLoginID = TextUtils.isEmpty(loginID) ? "" : loginID;
	}

	public void setRealYN(String realYN) {
		mRealYN = TextUtils.isEmpty(realYN) ? "" : realYN;
	}

	public void setSSOToken(String ssoToken) {
		mSSOToken = TextUtils.isEmpty(ssoToken) ? "" : ssoToken;
	}

	public void setSessionID(String sessionID) {
		mSessionID = TextUtils.isEmpty(sessionID) ? "" : sessionID;
	}

	public void setTokenRefreshYn(String tokenRefreshYn) {
		mTokenRefreshYn = TextUtils.isEmpty(tokenRefreshYn) ? ""
				: tokenRefreshYn;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public void setVisibleType(String visibleType) {
		mVisibleType = TextUtils.isEmpty(visibleType) ? "" : visibleType;
	}
}
