/*
 * Assembles the request body for the SSO server: device details in DeviceInfo, login and token
 * fields in BodyData, plus an oidc map and a client type. Callers create an SSORequestBuilder
 * around a LoginWithWebviewParam, call the step methods they need, then build(), which copies
 * every builder field into fresh DeviceInfo and BodyData objects. Most steps read the param's
 * service type code and either set or clear a field depending on which code set it belongs to, so
 * one chain yields different bodies per code. Steps that read this.service_type rely on
 * serviceType() having run earlier in the chain.
 */
package tid.sktelecom.ssolib.model;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.sso.auth.AesCipher;
import app.sso.auth.ResultCode;
import app.sso.auth.SsoException;
import app.sso.auth.SsoLog;

import java.net.URLEncoder;
import java.util.HashMap;

public class SSORequest extends SSOBaseModel {

    public DeviceInfo device_info;
    public BodyData body_data;
    /**
     * When built by SSORequestBuilder this is the same map instance the builder holds, so entries
     * removed by tworldId or tmapId are absent here too.
     */
    public HashMap<String, String> oidc;
    /**
     * The builder always sets "ANDROID" here; a request made with the public constructor keeps
     * null until setClientType.
     */
    public String client_type;

    /**
     * Leaves every field null; getDeviceInfo and getBodyData fill their parts lazily, while
     * getOidc and getClientType can still return null.
     */
    public SSORequest() {

    }

    public DeviceInfo getDeviceInfo() {
        if(device_info == null) {
            device_info = new DeviceInfo();
        }
        return device_info;
    }

    public void setDeviceInfo(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    /**
     * Creates a BodyData with only sdk_version filled on first call, so callers can use the
     * setters without a null check.
     */
    public BodyData getBodyData() {
        if(body_data == null) {
            body_data = new BodyData();
        }
        return body_data;
    }

    public void setBodyData(BodyData body_data) {
        this.body_data = body_data;
    }

    public String getClientType() {
        return client_type;
    }

    public void setClientType(String client_type) {
        this.client_type = client_type;
    }

    public HashMap<String, String> getOidc() {
        return oidc;
    }

    public void setOidc(HashMap<String, String> oidc) {
        this.oidc = oidc;
    }

    /**
     * Only reachable through SSORequestBuilder.build(); it makes new DeviceInfo and BodyData
     * objects and copies builder values one by one, so a builder field not copied here (such as
     * loginWithWebviewParam) never reaches the request, and a field added to the builder must also
     * be copied here to be sent.
     */
    private SSORequest(SSORequestBuilder builder) {
        this.oidc = builder.oidc;
        this.client_type = builder.client_type;

        // DeviceInfo's constructor fills device_model itself; the builder only supplies imei,
        // device id and app name.
        this.device_info = new DeviceInfo();
        this.device_info.setImei(builder.imei);
        this.device_info.setDeviceId(builder.device_id);
        this.device_info.setAppName(builder.app_name);

        this.body_data = new BodyData();

        this.body_data.setServiceType(builder.service_type);
        this.body_data.setSSOSessionID(builder.sso_session_id);
        this.body_data.setSSOToken(builder.sso_token);
        this.body_data.setSessionKey(builder.session_key);
        this.body_data.setID(builder.id);
        this.body_data.setPW(builder.pw);
        this.body_data.setRecommendedID(builder.recommended_id);
        this.body_data.setLinkChannelID(builder.link_chnl_id);
        this.body_data.setUserDeviceName(builder.user_device_name);
        this.body_data.setSSOLoginID(builder.sso_login_id);
        this.body_data.setLoginID(builder.login_id);
        this.body_data.setKID(builder.kid);
        this.body_data.setUseType(builder.use_type);
        this.body_data.setSSOTokenCount(builder.sso_token_count);
        this.body_data.setIsWidget(builder.is_widget);
        this.body_data.setLocalAutoLoginYN(builder.local_auto_login_yn);
        this.body_data.setIsBackground(builder.is_background);
        this.body_data.setClientAppName(builder.client_app_name);
        this.body_data.setClientAppHash(builder.client_app_hash);
        this.body_data.setTimestamp(builder.timestamp);
        this.body_data.setChannelAgreeProcess(builder.chnl_agree_process_yn);
        this.body_data.setMultiAppLinkCode(builder.multi_app_link_code);

        this.body_data.setCode(builder.code);
        this.body_data.setAccessToken(builder.access_token);
        this.body_data.setSSOSessions(builder.sso_sessions);

        this.body_data.setCodeVerifier(builder.code_verifier);
        this.body_data.setCodeChallenge(builder.code_challenge);

        this.body_data.setEnableInapp(builder.enable_inapp);

        this.body_data.setUnifiedDeviceId(builder.unified_device_id);

        this.body_data.setRealNameYn(builder.real_name_yn);


    }

    /**
     * Non-static inner class bound to the enclosing SSORequest; device_model comes from the
     * platform rather than from callers, as it has no setter.
     */
    @SuppressWarnings("WeakerAccess")
    public class DeviceInfo {
        public String device_model;
        public String app_name;
        public String imei;
        public String device_id;


        public DeviceInfo() {
            // Build.MODEL is URL-encoded as UTF-8, so a model name containing a space is sent with
            // "+" in its place; if encoding throws, the exception is swallowed and device_model
            // stays null.
            try {
                device_model = URLEncoder.encode(Build.MODEL, "utf-8");
            } catch (Exception ignored) {

            }

        }

        public String getAppName() {
            return app_name;
        }

        public String getDeviceId() {
            return device_id;
        }

        public String getImei() {
            return imei;
        }

        public void setAppName(String app_name) {
            this.app_name = app_name;
        }

        public void setDeviceId(String device_id) {
            this.device_id = device_id;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

    }

    /**
     * Plain holder for every body field, all strings; flag-like fields hold "Y", "N" or null as
     * the builder chose, and counts and timestamps are strings too.
     */
    @SuppressWarnings("WeakerAccess")
    public class BodyData {
        /**
         * Fixed per instance at creation and never touched by the builder, so every built request
         * carries this value unless the public field is changed afterwards.
         */
        public String sdk_version = "1.1.40050"; //SDK version
        public String service_type;
        public String use_type;
        public String session_key;

        public String id;
        public String pw;
        public String recommended_id; //OIDC 추천인id

        public String user_device_name; //사용자 단말
        public String link_chnl_id;
        public String sso_token;
        public String sso_session_id;
        public String sso_login_id;
        public String login_id;

        public String client_app_name;
        public String client_app_hash;
        public String timestamp;
        public String chnl_agree_process_yn;

        public String kid;
        public String sso_token_count; //갯수
        public String local_auto_login_yn;
        public String is_widget;
        public String is_background;
        public String multi_app_link_code;

        public String code;
        public String access_token;
        public String sso_sessions;

        //code challenge/verifier
        public String code_verifier;
        public String code_challenge;

        public String enable_inapp;

        public String unified_device_id;

        public String real_name_yn;

        public String getAccessToken() {
            return access_token;
        }

        public String getChannelAgreeProcess() {
            return chnl_agree_process_yn;
        }

        public String getClientAppHash() {
            return client_app_hash;
        }

        public String getClientAppName() {
            return client_app_name;
        }

        public String getCode() {
            return code;
        }

        public String getCodeChallenge() {
            return code_challenge;
        }

        public String getCodeVerifier() {
            return code_verifier;
        }

        public String getEnableInapp() {
            return enable_inapp;
        }

        public String getID() {
            return id;
        }

        public String getIsBackground() {
            return is_background;
        }

        public String getIsWidget() {
            return is_widget;
        }

        public String getKID() {
            return kid;
        }

        public String getLinkChannelID() {
            return link_chnl_id;
        }

        public String getLocalAutoLoginYN() {
            return local_auto_login_yn;
        }

        public String getLoginID() {
            return login_id;
        }

        public String getMultiAppLinkCode() {
            return multi_app_link_code;
        }

        public String getPW() {
            return pw;
        }

        public String getRealNameYn() {
            return real_name_yn;
        }

        public String getRecommendedID() {
            return recommended_id;
        }

        public String getSSOLoginID() {
            return sso_login_id;
        }

        public String getSSOSessionID() {
            return sso_session_id;
        }

        public String getSSOSessions() {
            return sso_sessions;
        }

        public String getSSOToken() {
            return sso_token;
        }

        public String getSSOTokenCount() {
            return sso_token_count;
        }

        public String getServiceType() {
            return service_type;
        }

        public String getSessionKey() {
            return session_key;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getUnifiedDeviceId() {
            return unified_device_id;
        }

        public String getUseType() {
            return use_type;
        }

        public String getUserDeviceName() {
            return user_device_name;
        }

        public void setAccessToken(String access_token) {
            this.access_token = access_token;
        }

        public void setChannelAgreeProcess(String chnl_agree_process_yn) {
            this.chnl_agree_process_yn = chnl_agree_process_yn;
        }

        public void setClientAppHash(String client_app_hash) {
            this.client_app_hash = client_app_hash;
        }

        public void setClientAppName(String client_app_name) {
            this.client_app_name = client_app_name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCodeChallenge(String code_challenge) {
            this.code_challenge = code_challenge;
        }

        public void setCodeVerifier(String code_verifier) {
            this.code_verifier = code_verifier;
        }

        public void setEnableInapp(String enable_inapp) {
            this.enable_inapp = enable_inapp;
        }

        public void setID(String id) {
            this.id = id;
        }

        public void setIsBackground(String is_background) {
            this.is_background = is_background;
        }

        public void setIsWidget(String is_widget) {
            this.is_widget = is_widget;
        }

        public void setKID(String kid) {
            this.kid = kid;
        }

        public void setLinkChannelID(String link_chnl_id) {
            this.link_chnl_id = link_chnl_id;
        }

        public void setLocalAutoLoginYN(String local_auto_login_yn) {
            this.local_auto_login_yn = local_auto_login_yn;
        }

        public void setLoginID(String login_id) {
            this.login_id = login_id;
        }

        public void setMultiAppLinkCode(String multi_app_link_code) {
            this.multi_app_link_code = multi_app_link_code;
        }

        public void setPW(String pw) {
            this.pw = pw;
        }

        public void setRealNameYn(String real_name_yn) {
            this.real_name_yn = real_name_yn;
        }

        public void setRecommendedID(String recommended_id) {
            this.recommended_id = recommended_id;
        }

        public void setSSOLoginID(String sso_login_id) {
            this.sso_login_id = sso_login_id;
        }

        public void setSSOSessionID(String sso_session_id) {
            this.sso_session_id = sso_session_id;
        }

        public void setSSOSessions(String sso_sessions) {
            this.sso_sessions = sso_sessions;
        }

        public void setSSOToken(String sso_token) {
            this.sso_token = sso_token;
        }

        public void setSSOTokenCount(String sso_token_count) {
            this.sso_token_count = sso_token_count;
        }

        public void setServiceType(String service_type) {
            this.service_type = service_type;
        }

        public void setSessionKey(String session_key) {
            this.session_key = session_key;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setUnifiedDeviceId(String unified_device_id) {
            this.unified_device_id = unified_device_id;
        }

        public void setUseType(String use_type) {
            this.use_type = use_type;
        }

        public void setUserDeviceName(String user_device_name) {
            this.user_device_name = user_device_name;
        }
    }

    /**
     * Collects values in public fields, then build() copies them; each step reads from
     * loginWithWebviewParam or a passed value and returns this for chaining. A later step writing
     * the same field overwrites an earlier one, so the order of ssoToken(...) and setSsoToken()
     * decides which sso_token is sent.
     */
    @SuppressWarnings("unused")
    public static class SSORequestBuilder {
        public HashMap<String, String> oidc;

        public String service_type;
        public String sso_token_count;
        public String user_device_name;
        public String local_auto_login_yn;
        public String use_type;
        public String link_chnl_id;
        public String multi_app_link_code;
        public String chnl_agree_process_yn;
        public String real_name_yn;
        public String sso_token;
        public String sso_session_id;
        public String session_key;
        public String sso_login_id;
        public String login_id;
        public String id;
        public String pw;
        public String recommended_id;
        public String imei;
        public String device_id;
        public String kid;
        public String client_app_name;
        public String client_app_hash;
        public String app_name;
        public String timestamp;
        public String client_type;
        public String is_widget;
        public String is_background;
        //LoginWithWebview용 parm
        public LoginWithWebviewParam loginWithWebviewParam;
        public String code;
        public String access_token;
        public String sso_sessions;
        //code verifier/challenge
        public String code_verifier;
        public String code_challenge;
        public String enable_inapp;
        public String unified_device_id;

        /**
         * Delegates with unified_device_id null, which leaves that field unset.
         */
        public SSORequestBuilder(HashMap<String, String> oidc, String imei, String device_id, String app_name,
                                 LoginWithWebviewParam loginWithWebviewParam) {
            this(oidc, imei, device_id, null, app_name, loginWithWebviewParam);
        }

        /**
         * Sets defaults of "N" for local auto login and "ANDROID" as client type, and URI-encodes
         * both login ids from the param up front; ssoLoginId() can later overwrite sso_login_id
         * for code "93". is_widget and is_background become "Y" only when the param says so and
         * otherwise stay null, never "N". loginWithWebviewParam must not be null, since it is
         * dereferenced here.
         */
        public SSORequestBuilder(HashMap<String, String> oidc, String imei, String device_id, String unified_device_id, String app_name,
                                 LoginWithWebviewParam loginWithWebviewParam) {
            this.oidc = oidc;
            this.imei = imei;
            this.app_name = app_name;
            this.local_auto_login_yn = "N";
            this.client_type = "ANDROID";
            this.loginWithWebviewParam = loginWithWebviewParam;
            this.sso_login_id = Uri.encode(loginWithWebviewParam.getSsoLoginID());
            this.login_id = Uri.encode(loginWithWebviewParam.getLoginID());
            this.device_id = device_id;
            // An empty unified id is treated like null and leaves the field null;
            // unifiedDeviceId() can still set it later from the param.
            if(!TextUtils.isEmpty(unified_device_id)){
                this.unified_device_id = unified_device_id;
            }
            if(loginWithWebviewParam.getIsWidget()) {
                this.is_widget = "Y";
            }
            if(loginWithWebviewParam.getIsBackground()) {
                this.is_background = "Y";
            }
        }


        /**
         * True for every session-key code plus "23"; for example "23" returns true while
         * isSetSessionKey("23") is false. Like the other code checks, a null code throws
         * NullPointerException because equals is called on it.
         */
        private boolean isSetServiceType(String serviceType) {
            return isSetSessionKey(serviceType)
                    || serviceType.equals("23")
                    || serviceType.equals("90")
                    || serviceType.equals("92");

        }

        /**
         * Codes whose requests carry channel linking fields; channelId() tests this.service_type
         * against them.
         */
        private boolean isSetChannelId(String serviceType) {
            return serviceType.equals("80")
                    || serviceType.equals("81")
                    || serviceType.equals("82")
                    || serviceType.equals("85")
                    || serviceType.equals("87");
        }

        /**
         * Codes for which ssoToken(SSOToken, String) writes session id and token; for all other
         * codes that method clears both.
         */
        private boolean isSetSSOToken (String serviceType) {
            return serviceType.equals("11")
                    || serviceType.equals("81")
                    || serviceType.equals("12")
                    || serviceType.equals("82")
                    || serviceType.equals("31")
                    || serviceType.equals("21")
                    || serviceType.equals("40")
                    || serviceType.equals("24")
                    || serviceType.equals("70");
        }

        private boolean isSetSSOLoginId (String serviceType) {
           return serviceType.equals("10")
                    || serviceType.equals("80")
                    || serviceType.equals("21")
                    || serviceType.equals("40")
                    || serviceType.equals("24")
                    || serviceType.equals("70")
                    || serviceType.equals("30")
                    || serviceType.equals("31")
                    || serviceType.equals("90");
        }

        /**
         * Codes whose requests keep the key passed to sessionKey(); for example "10" keeps it,
         * while "23" is absent and gets null.
         */
        private boolean isSetSessionKey (String serviceType) {
            return serviceType.equals("10")
                    || serviceType.equals("11")
                    || serviceType.equals("80")
                    || serviceType.equals("81")
                    || serviceType.equals("12")
                    || serviceType.equals("82")
                    || serviceType.equals("13")
                    || serviceType.equals("30")
                    || serviceType.equals("31")
                    || serviceType.equals("21")
                    || serviceType.equals("40")
                    || serviceType.equals("24")
                    || serviceType.equals("70")
                    || serviceType.equals("20")
                    || serviceType.equals("90")
                    || serviceType.equals("92")
                    || serviceType.equals("93")
                    || serviceType.equals("85")
                    || serviceType.equals("87");
        }

        /**
         * Each call creates a new request from the current field values, so the builder can be
         * adjusted and built again; every request built shares the same oidc map.
         */
        public SSORequest build() {
            return new SSORequest(this);
        }


        /**
         * Copies the param's service type into this.service_type; it must run before ssoLoginId()
         * and channelId(), which read that field and throw on null.
         */
        public SSORequestBuilder serviceType() {
            String serviceType = loginWithWebviewParam.getServiceType();
            boolean isServiceTypeUseTypeChanged = loginWithWebviewParam.isServiceTypeChangeAble();
            boolean isChannelAgreeProcess = loginWithWebviewParam.getLinkIsAgreeProcess();

            this.service_type = serviceType;
            return this;
        }

        /**
         * For example code "10" stores sessionKey while code "23" stores null, overwriting any
         * earlier value.
         */
        public SSORequestBuilder sessionKey(String sessionKey) {
            String serviceType = loginWithWebviewParam.getServiceType();
            this.session_key = isSetSessionKey(serviceType) ? sessionKey : null;
            return this;
        }

        public SSORequestBuilder ssoToken(SSOToken sso, String encSSOToke) throws SsoException {
            String serviceType = loginWithWebviewParam.getServiceType();
            boolean isServiceTypeUseTypeChanged = loginWithWebviewParam.isServiceTypeChangeAble();
            if (isSetSSOToken(serviceType)) {
                // For codes 11, 81, 12, 82 and 31 a missing SSOToken is an error unless the param
                // allows changing the service type; for example "11" with sso null and no change
                // allowed throws COMMON_ERROR_NO_TOKENS.
                if( (serviceType.equals("11")
                        || serviceType.equals("81")
                        || serviceType.equals("12")
                        || serviceType.equals("82")
                        || serviceType.equals("31"))
                        && sso == null && !isServiceTypeUseTypeChanged) {
                    throw new SsoException(ResultCode.COMMON_ERROR_NO_TOKENS);
                }
                // The remaining no-token cases (codes 21, 40, 24, 70, or the five above when
                // change is allowed) return without touching existing session id and token values.
                if(sso == null) return this;

                // The session id comes from the SSOToken object, but the token value comes from
                // the already-encrypted second argument; both are URI-encoded.
                this.sso_session_id = Uri.encode(sso.getSessionID());
                this.sso_token = Uri.encode(encSSOToke);
            } else {
                // Any code outside the token set clears both fields, discarding values stored by
                // an earlier step.
                this.sso_session_id = null;
                this.sso_token = null;
            }
            return this;
        }
        /**
         * Only code "93" takes this token, stored as given without URI encoding; other codes leave
         * sso_token as it was.
         */
        public SSORequestBuilder ssoToken(String token) {
            if ("93".equals(loginWithWebviewParam.getServiceType())) {
                this.sso_token = token;
            }
            return this;
        }

        /**
         * For code "93" only, rewrites sso_login_id from the param, encoded as in the constructor;
         * needs serviceType() first because this.service_type is read.
         */
        public SSORequestBuilder ssoLoginId() {
            String ssoLoginID = loginWithWebviewParam.getSsoLoginID();
            String mergeLoginID = loginWithWebviewParam.getMergeLoginID();
            if (this.service_type.equals("93")) {
                this.sso_login_id = Uri.encode(ssoLoginID);
            }
            return this;
        }

        /**
         * Moves id and pw out of the oidc map into the id and pw fields, encrypting each with an
         * AesCipher built from encryptKey; missing or empty entries are left in place untouched.
         * Because the map is the one passed to the constructor, the caller's map loses these keys
         * too.
         */
        public SSORequestBuilder tworldId(String encryptKey) throws SsoException {
            try {
                AesCipher passwordCipher = new AesCipher(encryptKey);
                String oidcId = this.oidc.get("id");
                String oidcPw = this.oidc.get("pw");

                if(!TextUtils.isEmpty(oidcId)) {
                    this.oidc.remove("id");
                    // The key is removed before encryption, so if encrypt throws the plain value
                    // is already gone from the map and the field stays unset.
                    this.id = passwordCipher.encrypt(oidcId);
                }

                if(!TextUtils.isEmpty(oidcPw)) {
                    this.oidc.remove("pw");
                    this.pw = passwordCipher.encrypt(oidcPw);
                }

            } catch (Exception ex) {
                // Any failure in the block, including a null oidc map or a cipher error, is logged
                // and surfaces to callers as COMMON_ERROR_ENCRYPT_FAIL.
                SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", ex.getMessage());
                throw new SsoException(ResultCode.COMMON_ERROR_ENCRYPT_FAIL);
            }
            return this;
        }


        /**
         * Moves recommended_id from oidc into its own field without encryption, removing it from
         * the map; an absent or empty value changes nothing.
         */
        public SSORequestBuilder tmapId() {
            //Optional的Parameter
            String oidc_recommended_id = this.oidc.get("recommended_id");
            if(!TextUtils.isEmpty(oidc_recommended_id)) {
                this.oidc.remove("recommended_id");
                this.recommended_id = oidc_recommended_id;
            }

            return this;
        }

        /**
         * The device name is kept for codes 10, 80, 30 and 90 only; any other code resets
         * user_device_name to null.
         */
        public SSORequestBuilder deviceName(String deviceName) {
            String serviceType = loginWithWebviewParam.getServiceType();
            this.user_device_name =
                    (serviceType.equals("10")
                        || serviceType.equals("80")
                        || serviceType.equals("30")
                        || serviceType.equals("90")) ? deviceName : null;
            return this;
        }

        /**
         * Stores kid for every service type, null included.
         */
        public SSORequestBuilder kid(String kid) {
            String serviceType = loginWithWebviewParam.getServiceType();
            this.kid = kid;
            return this;
        }

        /**
         * For channel codes (80, 81, 82, 85, 87) copies link channel id, agree flag, real-name
         * flag and multi-app link code. The two flags are always "Y" or "N", so for these codes
         * both are always written, while channel id and link code are written only when non-empty;
         * other codes change nothing. Requires serviceType() first.
         */
        public SSORequestBuilder channelId() {
            String channelId = loginWithWebviewParam.getLinkChannelID();
            String isAgreeProcess = loginWithWebviewParam.getLinkIsAgreeProcess() ? "Y" : "N";
            String isRealName = loginWithWebviewParam.getLinkIsRealName() ? "Y" : "N";
            String multiAppLinkCode = loginWithWebviewParam.getMultiAppLinkCode();


            if(isSetChannelId(this.service_type)) {
                if (!TextUtils.isEmpty(channelId)) {
                    this.link_chnl_id = channelId;
                }
                if (!TextUtils.isEmpty(isAgreeProcess)) {
                    this.chnl_agree_process_yn = isAgreeProcess;
                }
                if (!TextUtils.isEmpty(isRealName)) {
                    this.real_name_yn = isRealName;
                }
                if (!TextUtils.isEmpty(multiAppLinkCode)) {
                    this.multi_app_link_code = multiAppLinkCode;
                }
            }
            return this;
        }

        public SSORequestBuilder setSsoToken() {
            // Takes the param's token for any code and without encoding, overwriting what
            // ssoToken(...) stored whenever the param has one; an empty param token leaves the
            // field unchanged.
            if(!TextUtils.isEmpty(loginWithWebviewParam.getSsoToken())) {
                this.sso_token = loginWithWebviewParam.getSsoToken();
            }
            return this;
        }

        public SSORequestBuilder setSessionId() {
            // Same rule as setSsoToken: a non-empty param session id wins regardless of service
            // type and is stored unencoded.
            if(!TextUtils.isEmpty(loginWithWebviewParam.getSessionId())) {
                this.sso_session_id = loginWithWebviewParam.getSessionId();
            }
            return this;
        }

        //Social
        public SSORequestBuilder setCode() {
            // Copies the param's code only when non-empty, so an empty code never clears an
            // earlier value; setAccessToken follows the same rule.
            if(!TextUtils.isEmpty(loginWithWebviewParam.getCode())) {
                this.code = loginWithWebviewParam.getCode();
            }
            return this;
        }
        public SSORequestBuilder setAccessToken() {
            if(!TextUtils.isEmpty(loginWithWebviewParam.getAccessToken())) {
                this.access_token = loginWithWebviewParam.getAccessToken();
            }
            return this;
        }

        //multi login
        public SSORequestBuilder ssoSessions() {
            // Passed through as a single string in whatever format the param holds; empty values
            // leave the field as it was.
            String sessions = loginWithWebviewParam.getSsoSessions();
            if(!TextUtils.isEmpty(sessions)) {
                this.sso_sessions = sessions;
            }
            return this;
        }

        /**
         * Copies the verifier, and addCodeChallenge the challenge, only when present; neither is
         * derived from the other here, so both must come from the param.
         */
        public SSORequestBuilder addCodeVerifier() {
            if(!TextUtils.isEmpty(loginWithWebviewParam.getCodeVerifier())) {
                this.code_verifier = loginWithWebviewParam.getCodeVerifier();
            }
            return this;
        }

        public SSORequestBuilder addCodeChallenge() {
            if(!TextUtils.isEmpty(loginWithWebviewParam.getCodeChallenge())) {
                this.code_challenge = loginWithWebviewParam.getCodeChallenge();
            }
            return this;
        }

        /**
         * Replaces a unified id given to the constructor when the param has a non-empty one;
         * otherwise the constructor's value is kept.
         */
        public SSORequestBuilder unifiedDeviceId() {
            if(!TextUtils.isEmpty(loginWithWebviewParam.getUnifiedDeviceId())) {
                this.unified_device_id = loginWithWebviewParam.getUnifiedDeviceId();
            }
            return this;
        }
    }
}
