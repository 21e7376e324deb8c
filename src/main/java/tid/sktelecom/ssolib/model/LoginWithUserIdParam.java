/*
 * Mutable holder for a service type, several login IDs, link-channel details, and flags such as
 * background, widget, retry and loading-popup display. Unlike LoginWithWebviewParam, it is neither
 * Parcelable nor an SSOBaseModel, so it cannot cross a Parcel or use getJsonString.
 */
package tid.sktelecom.ssolib.model;

import app.sso.auth.SsoLog;

public class LoginWithUserIdParam {
    /**
     * The fields are public, so a direct assignment skips the setters; no setter here checks or
     * normalises its argument.
     */
    public String  serviceType;
    public String  ssoLoginID;
    public String  mergeLoginID;
    public String  multiAppLinkCode;
    public boolean linkIsRealName;
    public String  linkChannelName;
    public String  linkChannelID;
    public boolean linkIsAgreeProcess;
    public boolean isLocalAutoLogin;
    public boolean isBackground;
    public boolean isShowLoadingPopup;
    public boolean isWidget;
    public boolean isRetry;

    /**
     * Sets nothing: every String stays null and every boolean false until a setter or direct
     * assignment changes it.
     */
    public LoginWithUserIdParam() {

    }

    public String getLinkChannelID() {
        return linkChannelID;
    }

    public String getLinkChannelName() {
        return linkChannelName;
    }

    /**
     * Named with get rather than is, unlike every other boolean getter here.
     */
    public boolean getLinkIsAgreeProcess() {
        return linkIsAgreeProcess;
    }

    public String getMergeLoginID() {
        return mergeLoginID;
    }

    public String getMultiAppLinkCode() {
        return multiAppLinkCode;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSsoLoginID() {
        return ssoLoginID;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public boolean isLinkIsRealName() {
        return linkIsRealName;
    }

    public boolean isLocalAutoLogin() {
        return isLocalAutoLogin;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public boolean isShowLoadingPopup() {
        return isShowLoadingPopup;
    }

    public boolean isWidget() {
        return isWidget;
    }

    /**
     * Boolean setters drop the is prefix: setBackground writes isBackground, just as setRetry
     * writes isRetry.
     */
    public void setBackground(boolean background) {
        isBackground = background;
    }

    public void setLinkChannelID(String linkChannelID) {
        this.linkChannelID = linkChannelID;
    }

    public void setLinkChannelName(String linkChannelName) {
        this.linkChannelName = linkChannelName;
    }

    public void setLinkIsAgreeProcess(boolean linkIsAgreeProcess) {
        this.linkIsAgreeProcess = linkIsAgreeProcess;
    }

    public void setLinkIsRealName(boolean linkIsRealName) {
        this.linkIsRealName = linkIsRealName;
    }

    public void setLocalAutoLogin(boolean localAutoLogin) {
        isLocalAutoLogin = localAutoLogin;
    }

    public void setMergeLoginID(String mergeLoginID) {
        this.mergeLoginID = mergeLoginID;
    }

    public void setMultiAppLinkCode(String multiAppLinkCode) {
        this.multiAppLinkCode = multiAppLinkCode;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setShowLoadingPopup(boolean showLoadingPopup) {
        isShowLoadingPopup = showLoadingPopup;
    }

    public void setSsoLoginID(String ssoLoginID) {
        this.ssoLoginID = ssoLoginID;
    }

    public void setWidget(boolean widget) {
        isWidget = widget;
    }
}
