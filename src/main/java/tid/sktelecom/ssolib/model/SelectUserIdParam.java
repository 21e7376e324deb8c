/*
 * Collects the choices for selecting a user ID: two login-mode flags plus optional merge, tmapID
 * and linked-channel values, all public fields with accessors. Flags start false and strings start
 * null, so a fresh instance selects neither mode and has no link data.
 */
package tid.sktelecom.ssolib.model;

public class SelectUserIdParam {
	
	/**
	 * Boolean getters use the isX form (isTransferLogin, isIDPWLogin, isLinkIsRealName), while the
	 * setters drop the is prefix, as in setTransferLogin.
	 */
	public boolean isTransferLogin = false;
	public boolean isIDPWLogin = false;
	
	public String mergeLoginID = null;
	public String tmapID = null;
	public String linkChannelName = null;
	public String linkChannelID = null;
	public boolean linkIsRealName = false;
	public String multiAppLinkCode = null;
	
	//getter
	public String getLinkChannelID() {
		return linkChannelID;
	}
	public String getLinkChannelName() {
		return linkChannelName;
	}
	public String getMergeLoginID() {
		return mergeLoginID;
	}
	public String getMultiAppLinkCode() {
		return multiAppLinkCode;
	}
	public String getTmapID() {
		return tmapID;
	}
	public boolean isIDPWLogin() {
		return isIDPWLogin;
	}
	public boolean isLinkIsRealName() {
		return linkIsRealName;
	}
	public boolean isTransferLogin() {
		return isTransferLogin;
	}
	
	//setter
	public void setIDPWLogin(boolean isIDPWLogin) {
		this.isIDPWLogin = isIDPWLogin;
	}
	public void setLinkChannelID(String linkChannelID) {
		this.linkChannelID = linkChannelID;
	}
	public void setLinkChannelName(String linkChannelName) {
		this.linkChannelName = linkChannelName;
	}
	public void setLinkIsRealName(boolean linkIsRealName) {
		this.linkIsRealName = linkIsRealName;
	}
	public void setMergeLoginID(String mergeLoginID) {
		this.mergeLoginID = mergeLoginID;
	}
	public void setMultiAppLinkCode(String multiAppLinkCode) {
		this.multiAppLinkCode = multiAppLinkCode;
	}
	public void setTmapID(String tmapID) {
		this.tmapID = tmapID;
	}
	public void setTransferLogin(boolean isTransferLogin) {
		this.isTransferLogin = isTransferLogin;
	}
}
