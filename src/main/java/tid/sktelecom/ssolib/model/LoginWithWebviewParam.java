/*
 * Carries login parameters between Android components as a Parcelable: service type and its
 * changeability flag, several login IDs, link-channel details, a code and tokens, session values,
 * a device ID and flags. writeToParcel and the Parcel constructor handle all 21 fields in one
 * fixed order, six booleans as single bytes and fifteen strings, and CREATOR rebuilds instances
 * through that constructor. The two methods must keep the same order, because a Parcel holds no
 * field names and a mismatch shifts every later value into the wrong field.
 */
package tid.sktelecom.ssolib.model;

import app.sso.auth.SsoLog;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginWithWebviewParam implements Parcelable {

	/**
	 * Every field is public and starts at null or false; the setters store their arguments as
	 * given.
	 */
	public boolean isServiceTypeChangeAble;
	public String serviceType;
	public String ssoLoginID;
	public String loginID;
	public String mergeLoginID;
	public String multiAppLinkCode;
	public boolean linkIsRealName;
	public String linkChannelName;
	public String linkChannelID;
	public boolean linkIsAgreeProcess;
	public boolean isLocalAutoLogin;
	public String code;
	public String accessToken;
	public String ssoSessions;
	public boolean isWidget;
	public String sessionId;
	public String ssoToken;
	public String unifiedDeviceId;

	public boolean	isBackground;
	public String	codeVerifier;
	public String	codeChallenge;
	
	/**
	 * Used when building parameters in code; the Parcel constructor below is the one CREATOR uses.
	 */
	public LoginWithWebviewParam() {
		
	}
		
	public boolean getLinkIsAgreeProcess() {
		return linkIsAgreeProcess;
	}

	public String getMultiAppLinkCode() {
		return multiAppLinkCode;
	}

	public boolean getLinkIsRealName() {
		return linkIsRealName;
	}

	public String getLinkChannelName() {
		return linkChannelName;
	}

	public String getLinkChannelID() {
		return linkChannelID;
	}
	
	public boolean isLocalAutoLogin() {
		return isLocalAutoLogin;
	}
	
	public String getSsoLoginID() {
		return ssoLoginID;
	}

	public String getMergeLoginID() {
		return mergeLoginID;
	}
	
	public String getLoginID() {
		return loginID;
	}
	
	public String getServiceType() {
		return serviceType;
	}

	public String getAccessToken() {
		return accessToken;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getSsoSessions() {
		return ssoSessions;
	}

	public boolean getIsWidget() {
		return isWidget;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getSsoToken() {
		return ssoToken;
	}
	
	public boolean getIsBackground() {
		return isBackground;
	}

	public boolean isServiceTypeChangeAble() {
		return isServiceTypeChangeAble;
	}
	
	public String getCodeChallenge() {
		return codeChallenge;
	}
	
	public String getCodeVerifier() {
		return codeVerifier;
	}
	
	public void setLinkIsAgreeProcess(boolean linkIsAgreeProcess) {
		this.linkIsAgreeProcess = linkIsAgreeProcess;
	}

	public void setMultiAppLinkCode(String multiAppLinkCode) {
		this.multiAppLinkCode = multiAppLinkCode;
	}

	public void setLinkIsRealName(boolean linkIsRealName) {
		this.linkIsRealName = linkIsRealName;
	}

	public void setLinkChannelName(String linkChannelName) {
		this.linkChannelName = linkChannelName;
	}

	public void setLinkChannelID(String linkChannelID) {
		this.linkChannelID = linkChannelID;
	}
	
	/**
	 * Stores its argument in loginID, whatever the parameter is called.
	 */
	public void setLoginID(String serviceId) {
		this.loginID = serviceId;
	}
	
	public void setLocalAutoLogin(boolean isLocalAutoLogin) {
		this.isLocalAutoLogin = isLocalAutoLogin;
	}
	
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setSsoLoginID(String ssoLoginID) {
		this.ssoLoginID = ssoLoginID;
	}

	public void setMergeLoginID(String mergeLoginID) {
		this.mergeLoginID = mergeLoginID;
	}
	
	public void setServiceTypeChangeAble(boolean isChangeAble) {
		this.isServiceTypeChangeAble = isChangeAble;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setSsoSessions(String ssoSessions) {
		this.ssoSessions = ssoSessions;
	}
	
	public void setIsWidget(boolean isWidget) {
		this.isWidget = isWidget;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setSsoToken(String tksoToken) {
		this.ssoToken = tksoToken;
	}
	
	public void setUnifiedDeviceId(String unifiedDeviceId) {
		this.unifiedDeviceId = unifiedDeviceId;
	}
	
	public String getUnifiedDeviceId() {
		return unifiedDeviceId;
	}
	
	public void setIsBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}
	
	public void setCodeVerifier(String codeVerifier) {
		this.codeVerifier = codeVerifier;
	}
	
	public void setCodeChallenge(String codeChallenge) {
		this.codeChallenge = codeChallenge;
	}
	
	/**
	 * Returns 0 because the parcel holds only strings and bytes, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order runs from serviceType first, with ssoLoginID fourteenth, to unifiedDeviceId
	 * last; the constructor reads the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceType);
		// Booleans go out as one byte, 0x01 for true and 0x00 for false.
		dest.writeByte((byte) (isServiceTypeChangeAble ? 0x01 : 0x00));
		dest.writeString(loginID);
		dest.writeString(mergeLoginID);
		dest.writeByte((byte) (isLocalAutoLogin ? 0x01 : 0x00));
		dest.writeString(linkChannelName);
		dest.writeString(linkChannelID);
		dest.writeByte((byte) (linkIsRealName ? 0x01 : 0x00));
		dest.writeByte((byte) (linkIsAgreeProcess ? 0x01 : 0x00));
		dest.writeString(multiAppLinkCode);
		dest.writeString(code);
		dest.writeString(accessToken);
		dest.writeString(ssoSessions);
		dest.writeString(ssoLoginID);
		dest.writeByte((byte) (isWidget ? 0x01 : 0x00));
		dest.writeString(sessionId);
		dest.writeString(ssoToken);
		dest.writeByte((byte) (isBackground ? 0x01 : 0x00));
		dest.writeString(codeVerifier);
		dest.writeString(codeChallenge);
		// A new field needs a write here and a read at the same position in the constructor.
		dest.writeString(unifiedDeviceId);
	}

	/**
	 * Reads in exactly the write order; swapping two string reads such as loginID and mergeLoginID
	 * would silently exchange their values, and a read of the wrong type misaligns everything
	 * after it.
	 */
	public LoginWithWebviewParam(Parcel in) {
		serviceType = in.readString();
		// Any nonzero byte reads as true, so the 0x01 written for true round-trips correctly.
		isServiceTypeChangeAble = in.readByte() != 0x00;
		loginID = in.readString();
		mergeLoginID = in.readString();
		isLocalAutoLogin = in.readByte() != 0x00;
		linkChannelName = in.readString();
		linkChannelID = in.readString();
		linkIsRealName = in.readByte() != 0x00;
		linkIsAgreeProcess = in.readByte() != 0x00;
		multiAppLinkCode = in.readString();
		code = in.readString();
		accessToken = in.readString();
		ssoSessions = in.readString();
		ssoLoginID = in.readString();
		isWidget = in.readByte() != 0x00;
		sessionId = in.readString();
		ssoToken = in.readString();
		isBackground = in.readByte() != 0x00;
		codeVerifier = in.readString();
		codeChallenge = in.readString();
		unifiedDeviceId = in.readString();
	}

	/**
	 * Parcelable requires this public static CREATOR field; the framework uses it to rebuild
	 * instances from a Parcel.
	 */
	public static final Creator<LoginWithWebviewParam> CREATOR = new Creator<LoginWithWebviewParam>() {
		@Override
		public LoginWithWebviewParam createFromParcel(Parcel in) {
			return new LoginWithWebviewParam(in);
		}

		@Override
		public LoginWithWebviewParam[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new LoginWithWebviewParam[size];
		}
	};
}
