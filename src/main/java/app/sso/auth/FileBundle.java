/*
 * Drives SSO login requests to the auth server and reports their results through ResultListener.
 * loginWithSSOIdList first posts to keys.do, and RsaKeyCallback stores the returned kid, modulus
 * and exponent in encrypted preferences. It then runs fetchSsoTokens or autoLogin according to
 * loginMode. Each request creates a fresh AES session key, RSA-encrypts its base64url string with
 * the stored public key, and AES-encrypts the secrets it sends. The matching callback keeps that
 * key string so it can decrypt tokens in the response. loginWithCode, loginWithSsoToken and
 * loginWithAccessToken read the stored RSA key directly, so a key exchange must already have
 * succeeded.
 */
package app.sso.auth;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sso.http.HttpRequester;
import sso.http.ResultDispatcher;
import j0.a.a.sso_storage.EncryptedPreferences;
import app.util.CloudUtils;
import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.LoginWithWebviewParam;
import tid.sktelecom.ssolib.model.SSOExtendedResponse;
import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOResponse;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * Facade for SSO auth operations: login with webview code, SSO token, access token, SSO login ID list, etc.
 */
public class FileBundle {
	/**
	 * Selects the request that follows a successful RSA key exchange.
	 */
	public enum LoginMode {	REQUEST_AUTO_LOGIN, SERVER_SSO_LOGIN_ID_LIST }
	/**
	 * Used for preferences, the local DB and every HttpRequester.
	 */
	public Context appContext;
	/**
	 * Passed to buildUnifiedRequest as the OIDC map; a null map makes it throw
	 * COMMON_ERROR_INVAILD_PARAM.
	 */
	public HashMap<String, String> extraParams;
	/**
	 * Read by RsaKeyCallback only when the key arrives, so set it before loginWithSSOIdList. Any
	 * value other than SERVER_SSO_LOGIN_ID_LIST, including the default null, leads to autoLogin.
	 */
	public LoginMode loginMode;
	public String appName;
	/**
	 * May be null; every notification checks it first and is otherwise dropped.
	 */
	public ResultListener listener;

	/**
	 * Holds PREF_RSA_KID, PREF_RSA_MODULUS and PREF_RSA_EXPONENT as written by RsaKeyCallback,
	 * plus PREF_VISIBLE_TYPE.
	 */
	public EncryptedPreferences prefs;
	
	/**
	 * Requests unified tokens from the server with a webview code.
	 * @param code Webview code, sent encrypted
	 * @param loginParam Login parameters
	 * @param codeVerifier Code verifier
	 */
	public void loginWithCode(String code, LoginWithWebviewParam loginParam, String codeVerifier) throws SsoException {
		AesCipher aesCipher;
		// A missing kid is sent as null.
		String kid = prefs.getEncrypted("PREF_RSA_KID", null);
		String encSessionKey;
		try {
			String strModulus = prefs.getEncrypted("PREF_RSA_MODULUS", "");
			String strExponent = prefs.getEncrypted("PREF_RSA_EXPONENT", "");
			// Passing null makes AesCipher generate a new 256-bit key, so each request uses its
			// own key.
			aesCipher = new AesCipher(null);
			PublicKey pubKey = HexUtil.buildPublicKey(strModulus, strExponent);
			// The RSA output is Uri-encoded here, as in loginWithSsoToken and
			// loginWithAccessToken; autoLogin and fetchSsoTokens send it without that encoding.
			encSessionKey = Uri.encode(HexUtil.encryptRsa(aesCipher.keyString, pubKey));
			code = aesCipher.encrypt(code);
		} catch (Exception e) {
			// Any failure building the public key or encrypting, including an unusable stored key,
			// is reported as COMMON_ERROR_DECRYPT_FAIL.
			throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
		}	
		
		// The encrypted code is placed in loginParam so the request builder can copy it into the
		// body.
		loginParam.setCode(code);
		loginParam.setCodeVerifier(codeVerifier);
		SSORequest request = buildUnifiedRequest(appContext, extraParams, loginParam, appName, encSessionKey, kid);
		HttpRequester httpRequester = new HttpRequester(appContext);
		String jsonString = request.getJsonString();
		
		httpRequester.addParamsFromJson(jsonString);
		// The callback keeps the key string so it can decrypt the access token and unified device
		// ID in the response.
		ResultDispatcher dispatcher = new ResultDispatcher(new UnifiedLoginCallback(loginParam, aesCipher.keyString));
		httpRequester.request("/sso/api/v1/unifiedToken.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
	}
	
	/**
	 * Requests unified tokens with an SSO token (service type 12).
	 * The result is passed to onResultWithId together with the token's login ID.
	 *
	 * @param unifiedDeviceId	Unified device ID, sent encrypted
	 * @param ssoToken		SSO token stored on the device
	 */
	public void loginWithSsoToken(final String unifiedDeviceId, final SSOToken ssoToken) throws SsoException {
		// Checked before any key work, so a missing token fails at once with
		// COMMON_ERROR_NO_TOKENS.
		if (ssoToken == null)
			throw new SsoException(ResultCode.COMMON_ERROR_NO_TOKENS);
		
		final String sessionKey;
		String encSessionKey;

		String encSsoToken, encDeviceId;
		
		String kid = prefs.getEncrypted("PREF_RSA_KID", null);
		try
		{	
			String strModulus = prefs.getEncrypted("PREF_RSA_MODULUS", "");
			String strExponent = prefs.getEncrypted("PREF_RSA_EXPONENT", "");
			AesCipher aesCipher = new AesCipher(null);
			PublicKey pubKey = HexUtil.buildPublicKey(strModulus, strExponent);
			sessionKey = aesCipher.keyString;
			encSessionKey = Uri.encode(HexUtil.encryptRsa(sessionKey, pubKey));

			encSsoToken = aesCipher.encrypt(ssoToken.getSSOToken());
			// Encrypted with the same session key as the token; a null or empty ID passes through
			// unchanged, because encrypt returns such input as is.
			encDeviceId = aesCipher.encrypt(unifiedDeviceId);
		}
		catch (Exception e) {
			throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
		}
		
		LoginWithWebviewParam loginParam = new LoginWithWebviewParam();
		loginParam.setSsoToken(encSsoToken);
		loginParam.setSessionId(ssoToken.getSessionID());
		// Type 12 marks SSO token login. UnifiedLoginCallback would map it to 90 or 92, but the
		// inline callback below never redirects.
		loginParam.setServiceType("12");	// Service type
		loginParam.setUnifiedDeviceId(encDeviceId);
		SSORequest request = buildUnifiedRequest(appContext, extraParams, loginParam, appName, encSessionKey, kid);
		
		HttpRequester httpRequester = new HttpRequester(appContext);
		String jsonString = request.getJsonString();
		httpRequester.addParamsFromJson(jsonString);

		// Mirrors UnifiedLoginCallback without the suspended-account or invalid-token handling. It
		// reports through the three-argument onResult, so the caller learns which login ID the
		// result belongs to.
		ResultDispatcher dispatcher = new ResultDispatcher(new ResultDispatcher.ResultListener() {
			@Override
			public void onResult(String protocolResult, String resultString) {
				HashMap<String, String> evAppData = null;
				ResultCode resultCode = null;

				if ("OK".equals(protocolResult)) {
					if (!TextUtils.isEmpty(resultString)) {
						SSOResponse response;
						response = JsonUtil.fromJson(resultString, SSOResponse.class);
						
						if (response != null) {
							evAppData = response.getChannelData();
							
							// A non-empty errorCode is a server error; its code and description
							// are added to the channel data map, which is created if the response
							// had none.
							if (response.getErrorCode() != null && !("").equals(response.getErrorCode())) {
								// Server returned an error
								resultCode = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
								
								if (evAppData == null)
									evAppData = new HashMap<String, String>();
								evAppData.put("error", response.getErrorCode());
								evAppData.put("error_description", response.getErrorDescription());
							}
							else {
								// A success response without channel data is treated as
								// non-standard.
								if (evAppData == null) {
									resultCode = ResultCode.COMMON_ERROR_RESULT_NON_STANDARD;
								}
								else {
									resultCode = ResultCode.COMMON_SUCCESS;
									
									try {
										// A failed save replaces the success code with the
										// exception's code, but the channel data is still passed
										// on.
										saveAccessToken(response, sessionKey);
									}
									catch (SsoException sse) {
										resultCode = sse.errorCode;
									}
									catch (Exception e) {
										resultCode = ResultCode.COMMON_ERROR_UNKNOWN;
									}
								}
							}
						}
						else {
							resultCode = ResultCode.COMMON_ERROR_JSON_PARSE;
						}
					}
					else {
						resultCode = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
					}
				}
				else {
					// Only the exact string "SSL_VERIFY_FAIL" maps to the SSL error; every other
					// non-OK result counts as a network error.
					if ("SSL_VERIFY_FAIL".equals(protocolResult))
						resultCode = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
					else
						resultCode = ResultCode.COMMON_ERROR_NETWORK_ERROR;
				}
				
				if (listener != null)
					listener.onResult(resultCode, evAppData, ssoToken.getLoginID());
			}
		});
		httpRequester.request("/sso/api/v1/unifiedToken.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
	}
	
	/**
	 * Logs in with the access token stored in the local DB for the login ID of loginParam.
	 */
	public void loginWithAccessToken(LoginWithWebviewParam loginParam) throws SsoException {
		// Check access token in local DB from loginId
		String accessToken = SSOInterface.getDBHandler(appContext).getAccessToken(loginParam.getLoginID());
		// A null or empty token stops the call before any key work.
		if (TextUtils.isEmpty(accessToken)) {
			throw new SsoException(ResultCode.COMMON_ERROR_NO_TOKENS);
		}
		
		AesCipher aesCipher;
		String kid = prefs.getEncrypted("PREF_RSA_KID", null);
		String encSessionKey;
		try {
			String strModulus = prefs.getEncrypted("PREF_RSA_MODULUS", "");
			String strExponent = prefs.getEncrypted("PREF_RSA_EXPONENT", "");
			aesCipher = new AesCipher(null);
			PublicKey pubKey = HexUtil.buildPublicKey(strModulus, strExponent);
			encSessionKey = Uri.encode(HexUtil.encryptRsa(aesCipher.keyString, pubKey));
			accessToken = aesCipher.encrypt(accessToken);
		} catch (Exception e) {
			throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
		}
		
		loginParam.setAccessToken(accessToken);
		SSORequest request = buildUnifiedRequest(appContext, extraParams, loginParam, appName, encSessionKey, kid);
		HttpRequester httpRequester = new HttpRequester(appContext);
		String jsonString = request.getJsonString();
		
		httpRequester.addParamsFromJson(jsonString);
		ResultDispatcher dispatcher = new ResultDispatcher(new UnifiedLoginCallback(loginParam, aesCipher.keyString));
		// This posts to ssologin.do but uses the same UnifiedLoginCallback, so an invalid-token
		// error deletes this login ID's stored access token.
		httpRequester.request("/sso/api/v1/ssologin.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
	}

	/**
	 * Fetches the server's RSA key, then requests the SSO token list or performs SSO login depending on loginMode.
	 * @param oidcParams OIDC parameters
	 * @param expectedLoginId Login ID used for SSO login
	 * @param unifiedDeviceId Unified device ID used for the SSO token list request
	 * @param useSsoList Flag passed to the SSO token list request
	 * @param followLinkYn Local auto login flag passed to SSO login
	 */
	public final void loginWithSSOIdList(HashMap<String, String> oidcParams, String expectedLoginId, String unifiedDeviceId, boolean useSsoList, boolean followLinkYn) {
		SSORequest request = createRequest(oidcParams);
		// Validated as request kind "2003". On failure nothing is sent and the listener receives
		// COMMON_ERROR_INVAILD_PARAM.
		boolean validation = CloudUtils.validateRequest(request, "2003");
		if (validation) {
			HttpRequester httpRequester = new HttpRequester(appContext);
			// The key request runs without the loading indicator.
			httpRequester.showLoading = false;
			String jsonString = request.getJsonString();
			httpRequester.addParamsFromJson(jsonString);
			ResultDispatcher dispatcher = new ResultDispatcher(new RsaKeyCallback(oidcParams, expectedLoginId, unifiedDeviceId, useSsoList, followLinkYn));
			httpRequester.request("/auth/api/v1/keys.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
		} else {
			if (listener != null)
				listener.onResult(ResultCode.COMMON_ERROR_INVAILD_PARAM, null);
		}
	}
		
	/**
	 * Constructor
	 * @param appContext
	 * @param extraParams
	 * @param appName
	 * @param listener
	 */
	public FileBundle(Context appContext, HashMap<String, String> extraParams, String appName, ResultListener listener) {
		this.appContext = appContext;
		this.extraParams = extraParams;
		this.appName = appName;
		this.listener = listener;
		// Preferences are opened once here and shared by every request and callback of this
		// instance.
		prefs = new EncryptedPreferences(this.appContext);
	}
	
	public final SSORequest buildUnifiedRequest(Context context,
			HashMap<String, String> calleeOidc,
			LoginWithWebviewParam loginParam,
			String appName,
			String sessionKey, String kid) throws SsoException
	{
		if (calleeOidc == null || loginParam == null)
			throw new SsoException(ResultCode.COMMON_ERROR_INVAILD_PARAM);
		
		// With true, getDeviceId may generate, store and sync a new device ID when none is stored
		// yet.
		String deviceId = DeviceInfo2.getDeviceId(context, true);
		String deviceName = DeviceInfo2.getDeviceName();
		String imei = DeviceInfo2.getImei(context);
		
		return new SSORequest.SSORequestBuilder(calleeOidc, imei, deviceId, appName, loginParam)
			.serviceType()
			.deviceName(deviceName)
			.kid(kid)
			.sessionKey(sessionKey)
			.setCode()
			.setAccessToken()
			.addCodeVerifier()
			.setSessionId()
			.setSsoToken()
			.channelId()
			.unifiedDeviceId()
			.build();
	}
	
	/**
	 * Base request shared by the key, SSO login and token list calls; callers add body fields
	 * afterwards.
	 */
	public final SSORequest createRequest(HashMap<String, String> oidcParams) {
		SSORequest baseReq = new SSORequest();

		baseReq.setOidc(oidcParams);
		baseReq.setClientType("ANDROID");
		baseReq.getDeviceInfo().setImei(DeviceInfo2.getImei(appContext));
		baseReq.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(appContext, true));
		baseReq.getDeviceInfo().setAppName(appName);
		baseReq.getBodyData().setUseType("API");
		
		return baseReq;
	}
	
	/**
	 * Saves the access token to the local DB
	 * @param response
	 * @param sessionKey
	 * @throws SsoException
	 */
	public final void saveAccessToken(SSOResponse response, String sessionKey) throws SsoException {
		String encryptedAccessToken = null;
		SSOResponse.AccessTokenSet accessTokenSet = response.getAccessTokenSet();

		if (accessTokenSet != null) {
			encryptedAccessToken = accessTokenSet.getAccessToken();
		}
		
		HashMap<String, String> channelData = response.getChannelData();
		String loginId = null;
		// The login ID comes from the response's channel data key sso_login_id, not from the
		// request.
		if (channelData != null)
			loginId = channelData.get("sso_login_id");
		
		// If either the login ID or the encrypted token is missing, nothing is stored and no error
		// is raised.
		if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(encryptedAccessToken)) {
			try {
				// The key string must be the one generated for the same request, so decryption
				// only succeeds in that request's own callback.
				AesCipher cipher = new AesCipher(sessionKey);
				String accessToken = cipher.decrypt(encryptedAccessToken);
				
				SSOInterface.getDBHandler(appContext).saveAccessToken(loginId, accessToken);
				AppLog.logDebug("getAccessToken:" + (TextUtils.isEmpty(SSOInterface.getDBHandler(appContext).getAccessToken(loginId)) ? "empty" : "stored"));
			} catch (Exception e) {
				throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
			}
		}
	}
	
	/**
	 * Handles responses to loginWithCode and loginWithAccessToken. Redirect cases call
	 * onServiceRedirect and return without calling onResult; every other path ends in a single
	 * onResult.
	 */
	public class UnifiedLoginCallback implements ResultDispatcher.ResultListener {
		public LoginWithWebviewParam loginParam;
		public String sessionKey;
		
		public UnifiedLoginCallback(LoginWithWebviewParam loginParam, String sessionKey) {
			this.loginParam = loginParam;
			this.sessionKey = sessionKey;
		}
		
		@Override
		public void onResult(String protocolResult, String resultString) {
			HashMap<String, String> dicCallbackOut = null;

			ResultCode resultCode = null;

			if ("OK".equals(protocolResult)) {
				if (!TextUtils.isEmpty(resultString)) {
					SSOResponse response = JsonUtil.fromJson(resultString, SSOResponse.class);
					
					if (response != null) {
						dicCallbackOut = response.getChannelData();
						
						if (response.getErrorCode() != null && !("").equals(response.getErrorCode())) {
							String loginId = loginParam.getLoginID();
							
							// The suspended-account code ("3301" in SsoConfig) is checked before
							// anything else. Type 12 becomes 92 before the redirect; other types
							// are passed on unchanged.
							for (String suspendedCode : SsoConfig.suspendedCodes) {
								if (suspendedCode.equals(response.getErrorCode()) == true) {
									// Service type 12 is redirected to 92
									if ("12".equals(loginParam.getServiceType())) {
										loginParam.setServiceType("92");
									}
									
									if (listener != null)
										listener.onServiceRedirect(loginParam, suspendedCode);
									
									return;
								}
							}
							
							loop:
							for (String invalidCode : SsoConfig.tokenInvalidCodes) {
								if (invalidCode.equals(response.getErrorCode()) == true) {
									// The access token for the request's login ID is deleted
									// before deciding whether to redirect.
									SSOInterface.getDBHandler(appContext).deleteAccessToken(loginId);
									
									// For types 81, 82 and 87 the loop is left, and the server
									// error goes out through onResult instead of a redirect.
									if ("81".equals(loginParam.getServiceType()) || "82".equals(loginParam.getServiceType())
											|| "87".equals(loginParam.getServiceType())) {
										// 이 경우, 최종 리턴 값은 Server의 리턴 값을 내려준다.
										break loop;
									}
									
									if ("87".equals(loginParam.getServiceType())) {
										loginParam.setServiceType("85");
									}
									
									// Service type 12 is redirected to 90
									if ("12".equals(loginParam.getServiceType())) {
										// Example: an SSO token login (type 12) rejected with
										// "5301" has its access token deleted and is redirected as
										// type 90.
										loginParam.setServiceType("90");
									}
									
									if (listener != null) {
										listener.onServiceRedirect(loginParam, invalidCode);
									}
									
									return;
								}
							}
							
							resultCode = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
							if (dicCallbackOut == null)
								dicCallbackOut = new HashMap<String, String>();
							dicCallbackOut.put("error", response.getErrorCode());
							dicCallbackOut.put("error_description", response.getErrorDescription());
						}
						else {
							if (dicCallbackOut == null) {
								resultCode = ResultCode.COMMON_ERROR_RESULT_NON_STANDARD;
							}
							else {
								// The unified device ID arrives encrypted with the session key and
								// is decrypted before it is stored.
								String unifiedDeviceId = response.getUnifiedDeviceId();
								
								resultCode = ResultCode.COMMON_SUCCESS;
								
								try {
									// The device ID is stored only if saving the access token did
									// not throw, because both steps share this try.
									saveAccessToken(response, sessionKey);
									
									if (!TextUtils.isEmpty(unifiedDeviceId)) {
										AesCipher aesCipher = new AesCipher(sessionKey);
										String deviceId = aesCipher.decrypt(unifiedDeviceId);
										SSOInterface.getDBHandler(appContext).saveUnifiedDeviceId(deviceId);
									}
								}
								catch (SsoException sse) {
									resultCode = sse.errorCode;
								}
								catch (Exception e) {
									resultCode = ResultCode.COMMON_ERROR_UNKNOWN;
								}
								
								// The raw access token is removed from the map, so the listener
								// never receives it.
								dicCallbackOut.remove("access_token");
								
								if (response.getVisibleType() != null) {
									EncryptedPreferences secSp = new EncryptedPreferences(appContext);
									secSp.putEncrypted("PREF_VISIBLE_TYPE", response.getVisibleType());
								}
							}
						}
					}
					else {
						resultCode = ResultCode.COMMON_ERROR_JSON_PARSE;
					}
				}
				else {
					resultCode = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
				}
			}
			else {
				if ("SSL_VERIFY_FAIL".equals(protocolResult))
					resultCode = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
				else
					resultCode = ResultCode.COMMON_ERROR_NETWORK_ERROR;
			}
			
			if (listener != null) {
				listener.onResult(resultCode, dicCallbackOut);
			}
		}
	}

	/**
	 * Handles the ssologin.do response from autoLogin. loginId and autoLogin select which stored
	 * token is deleted on an invalid-token error.
	 */
	public class SsoLoginCallback implements ResultDispatcher.ResultListener {
		public String sessionKey;
		public String loginId;
		public boolean autoLogin;
		public long startTime;
		
		public SsoLoginCallback(String sessionKey, String loginId, boolean autoLogin) {
			this.sessionKey = sessionKey;
			this.loginId = loginId;
			this.autoLogin = autoLogin;
			// Taken when the request is built, so the logged elapsed time covers the whole round
			// trip.
			this.startTime = System.currentTimeMillis();
		}
		
		@Override
		public void onResult(String protocolResult, String resultString) {
			ResultCode resultCode = null;
			try {
				if ("OK".equals(protocolResult)) {
					SSOResponse response = parseSsoResponse(resultString);
					handleResponse(response);
				}
				else {
					if ("SSL_VERIFY_FAIL".equals(protocolResult))
						resultCode = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
					else
						resultCode = ResultCode.COMMON_ERROR_NETWORK_ERROR;
					
					notifyResult(resultCode, null);
				}
			} catch (SsoException e) {
				notifyResult(e.errorCode, null); 
				return;
			}
		}
		
		public final SSOResponse parseSsoResponse(String resultString) throws SsoException {
			SSOResponse response;
			if (TextUtils.isEmpty(resultString)) {
				AppLog.logError("response string is null");
				throw new SsoException(ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR);
			}
			
			try {
				response = JsonUtil.fromJson(resultString, SSOResponse.class);
			} catch (Exception e) {
				AppLog.logError(e.getMessage());
				throw new SsoException(ResultCode.COMMON_ERROR_JSON_PARSE);
			}
			if (response == null) {
				AppLog.logError("SSOResponse is null");
				throw new SsoException(ResultCode.COMMON_ERROR_JSON_PARSE);
			}
			
			return response;
		}
		
		public final void handleResponse(SSOResponse response) {
			ResultCode resultCode = null;
			HashMap<String, String> dicCallbackOut = response.getChannelData();
			
			if (response.getErrorCode() != null && !("").equals(response.getErrorCode())) {
				loop:
				for (String invalidCode : SsoConfig.tokenInvalidCodes) {
					if (invalidCode.equals(response.getErrorCode()) == true) {
						// The token is deleted from the store that matches autoLogin. For a
						// non-auto login, a sync of type 2 is also requested for that ID. There is
						// no redirect here, unlike UnifiedLoginCallback.
						SSOInterface.getDBHandler(appContext).deleteToken(loginId, autoLogin);
						
						if (autoLogin == false) {
							SSOInterface.getSyncTokenTask(appContext).requestSync(Integer.valueOf(2), loginId);
						}
						
						break loop;
					}
				}
				AppLog.logDebug("handleResponseData fail:" + response.getErrorCode() + ", " + response.getErrorDescription());
				resultCode = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
				if (dicCallbackOut == null)
					dicCallbackOut = new HashMap<String, String>();
				dicCallbackOut.put("error", response.getErrorCode());
				dicCallbackOut.put("error_description", response.getErrorDescription());
			}
			else {
				AppLog.logDebug("handleResponseData success");
				// Success does not require channel data here, so the listener may receive a null
				// map.
				resultCode = ResultCode.COMMON_SUCCESS;
				
				try {
					saveAccessToken(response, sessionKey);
				}
				catch (SsoException sse) {
					resultCode = sse.errorCode;
				}
				catch (Exception e) {
					resultCode = ResultCode.COMMON_ERROR_UNKNOWN;
				}
				
				if (response.getVisibleType() != null) {
					prefs.putEncrypted("PREF_VISIBLE_TYPE", response.getVisibleType());
				}
			}
			
			long elapse = System.currentTimeMillis() - startTime;
			// Uses the "_SSOPER_" tag, which is the tag AppLog also writes to its file when file
			// logging is on.
			AppLog.logApiCall("_SSOPER_",
					"API Call",
					resultCode.code,
					appName,
					"/sso/api/v1/ssologin.do, elapsed time:" + elapse + "ms");

			notifyResult(resultCode, dicCallbackOut);
		}
	}
	
	/**
	 * Requests SSO login with the stored access token (migrated devices) or the stored SSO token.
	 * @param oidcParams OIDC parameters
	 * @param loginId Login ID whose token is used
	 * @param autoLogin Local auto login flag
	 */
	public final void autoLogin(HashMap<String, String> oidcParams, final String loginId, final boolean autoLogin) {
		SSORequest request;
		
		SSOToken ssoToken = null;
		String encodedAccessToken = null;
		
		String encryptedSsoToken = null;
		AesCipher aesCipher;
		String encSessionKey;
		
		// Migrated devices send the stored access token; other devices send the SSO token stored
		// for this login ID and auto-login flag. If either is missing, the call ends with
		// COMMON_ERROR_NO_TOKENS before any key work.
		if (CloudUtils.isMigratedToUnified(appContext) == true) {
			encodedAccessToken = SSOInterface.getDBHandler(appContext).getAccessToken(loginId);
			if (TextUtils.isEmpty(encodedAccessToken)) {
				notifyResult(ResultCode.COMMON_ERROR_NO_TOKENS, null);
				return;
			}
		} else {
			ssoToken = SSOInterface.getDBHandler(appContext).getSsoToken(loginId, autoLogin);
	
			if (ssoToken == null) {
				notifyResult(ResultCode.COMMON_ERROR_NO_TOKENS, null);
				return;
			}
		}
		
		try
		{
			String strModulus = prefs.getEncrypted("PREF_RSA_MODULUS", "");
			String strExponent = prefs.getEncrypted("PREF_RSA_EXPONENT", "");
			aesCipher = new AesCipher(null);
			PublicKey pubKey = HexUtil.buildPublicKey(strModulus, strExponent);
			
			if (ssoToken != null) {
				encryptedSsoToken = aesCipher.encrypt(ssoToken.getSSOToken());
			}
			if (!TextUtils.isEmpty(encodedAccessToken)) {
				encodedAccessToken = aesCipher.encrypt(encodedAccessToken);
			}
			// Any failure in this block is reported as COMMON_ERROR_ENCRYPT_FAIL, whereas the
			// loginWith methods report COMMON_ERROR_DECRYPT_FAIL.
			encSessionKey = HexUtil.encryptRsa(aesCipher.keyString, pubKey);
		}
		catch (Exception e) {
			AppLog.logError(e.getMessage());
			notifyResult(ResultCode.COMMON_ERROR_ENCRYPT_FAIL, null);
			return;
		}
		
		request = createRequest(oidcParams);
		// 42 is also the request kind passed to validateRequest below.
		request.getBodyData().setServiceType("42");	// Service type
		if (!TextUtils.isEmpty(encryptedSsoToken)) {
			request.getBodyData().setSSOToken(encryptedSsoToken);
			// ssoToken cannot be null here, because encryptedSsoToken is only set from it.
			request.getBodyData().setSSOSessionID(ssoToken.getSessionID());
		}
		if (!TextUtils.isEmpty(encodedAccessToken)) {
			request.getBodyData().setAccessToken(encodedAccessToken);
		}
		request.getBodyData().setSessionKey(encSessionKey);
		request.getBodyData().setKID(prefs.getEncrypted("PREF_RSA_KID", null));
		// The flag is sent as "Y" or "N".
		request.getBodyData().setLocalAutoLoginYN(autoLogin ? "Y" : "N");
		
		boolean validation = CloudUtils.validateRequest(request, "42");
		if (validation) {
			HttpRequester httpRequester = new HttpRequester(appContext);
			String jsonString = request.getJsonString();

			httpRequester.addParamsFromJson(jsonString);
			ResultDispatcher dispatcher = new ResultDispatcher(new SsoLoginCallback(aesCipher.keyString, loginId, autoLogin));
			httpRequester.request("/sso/api/v1/ssologin.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
		} else {
			notifyResult(ResultCode.COMMON_ERROR_INVAILD_PARAM, null);
		}
	}
	
	/**
	 * Handles the keys.do response. Its fields carry loginWithSSOIdList's arguments on to the
	 * follow-up request.
	 */
	public class RsaKeyCallback implements ResultDispatcher.ResultListener {
		public HashMap<String, String> oidcParams;
		public String loginId;
		public String unifiedDeviceId;
		public boolean useSsoList;
		public boolean autoLogin;
		public long startTime;
		
		public RsaKeyCallback(HashMap<String, String> oidcParams, String loginId, String unifiedDeviceId, boolean useSsoList, boolean autoLogin) {
			this.oidcParams = oidcParams;
			this.loginId = loginId;
			this.unifiedDeviceId = unifiedDeviceId;
			this.useSsoList = useSsoList;
			this.autoLogin = autoLogin;
			this.startTime = System.currentTimeMillis();
		}
		
		@Override
		public void onResult(String protocolResult, String resultString) {
			boolean getKeyResult = false;

			if ("OK".equals(protocolResult)) {
				try {
					SSOResponse response = JsonUtil.fromJson(resultString, SSOResponse.class);
					
					// The key counts as received only for a parsed response with no error code. A
					// null or empty body parses to null and takes the failure path.
					if (response != null && (response.getErrorCode() == null || ("").equals(response.getErrorCode()))) {
						// Overwrites the stored key, so later calls through these preferences use
						// the new kid, modulus and exponent.
						prefs.putEncrypted("PREF_RSA_KID", response.getKid());
						prefs.putEncrypted("PREF_RSA_MODULUS", response.getN());
						prefs.putEncrypted("PREF_RSA_EXPONENT", response.getE());

						getKeyResult = true;
					}
				} catch (Exception e) {
					AppLog.logError(e.getMessage());
				}
			}
			
			if (getKeyResult) {
				long elapse = System.currentTimeMillis() - startTime;
				AppLog.logApiCall("_SSOPER_",
						"API Call",
						"success",
						appName,
						"/auth/api/v1/keys.do, elapsed time:" + elapse + "ms");
			
				AppLog.logDebug("getRSAKey success");
				
				// Example: with SERVER_SSO_LOGIN_ID_LIST, the token list is fetched with
				// unifiedDeviceId and useSsoList. Otherwise autoLogin runs with loginId and the
				// followLinkYn value, which is kept here as autoLogin.
				if (loginMode == LoginMode.SERVER_SSO_LOGIN_ID_LIST) {
					fetchSsoTokens(oidcParams, unifiedDeviceId, useSsoList);
				} else {
					autoLogin(oidcParams, loginId, autoLogin);
				}
				
			} else {
				long elapse = System.currentTimeMillis() - startTime;
				AppLog.logApiCall("_SSOPER_",
						"API Call",
						"fail",
						appName,
						"/auth/api/v1/keys.do, elapsed time:" + elapse + "ms");
			
				AppLog.logDebug("getRSAKey fail");
				
				// Network, SSL and parse failures all end here as COMMON_ERROR_RSA_KEY_FAIL.
				notifyResult(ResultCode.COMMON_ERROR_RSA_KEY_FAIL, null);
			}
		}
	}
	
	/**
	 * Requests the list of SSO tokens stored on the server for the unified device ID.
	 * @param oidcParams
	 * @param unifiedDeviceId
	 * @param useSsoList
	 */
	public final void fetchSsoTokens(HashMap<String, String> oidcParams, String unifiedDeviceId, boolean useSsoList) {
		AesCipher aesCipher;
		
		String strModulus;
		String strExponent;
		String encSessionKey;
		String encDeviceId;
		try
		{
			strModulus = prefs.getEncrypted("PREF_RSA_MODULUS", "");
			strExponent = prefs.getEncrypted("PREF_RSA_EXPONENT", "");
			aesCipher = new AesCipher(null);
			PublicKey pubKey = HexUtil.buildPublicKey(strModulus, strExponent);

			encSessionKey = HexUtil.encryptRsa(aesCipher.keyString, pubKey);
			encDeviceId = aesCipher.encrypt(unifiedDeviceId);
		}
		catch (Exception e) {
			AppLog.logError(e.getMessage());
			notifyResult(ResultCode.COMMON_ERROR_ENCRYPT_FAIL, null);
			return;
		}
		
		SSORequest request = createRequest(oidcParams);
		request.getBodyData().setSessionKey(encSessionKey);
		request.getBodyData().setKID(prefs.getEncrypted("PREF_RSA_KID", null));
		// The device ID is sent encrypted, and the tokens in the response come back encrypted with
		// the same session key.
		request.getBodyData().setUnifiedDeviceId(encDeviceId);
		
		HttpRequester httpRequester = new HttpRequester(appContext);
		String jsonString = request.getJsonString();
		
		httpRequester.addParamsFromJson(jsonString);
		ResultDispatcher dispatcher = new ResultDispatcher(new SsoTokenListCallback(aesCipher.keyString));
		httpRequester.request("/sso/api/v1/ssotoken.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
	}
	
	/**
	 * Handles the ssotoken.do response. Successful and server-error responses go to
	 * onTokenListResult; transport, parse and decryption failures go to onResult with no map.
	 */
	public class SsoTokenListCallback implements ResultDispatcher.ResultListener {
		public String sessionKey;
		
		public SsoTokenListCallback(String sessionKey) {
			this.sessionKey = sessionKey;
		}
		
		@Override
		public void onResult(String protocolResult, String resultString) {
			ResultCode resultCode;
			
			if ("OK".equals(protocolResult)) {
				
				try {
					if (TextUtils.isEmpty(resultString)) {
						AppLog.logError("response string is null");
						throw new SsoException(ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR);
					}
					
					SSOExtendedResponse response;
					try {
						response = JsonUtil.fromJson(resultString, SSOExtendedResponse.class);
					} catch (Exception e) {
						AppLog.logError(e.getMessage());
						throw new SsoException(ResultCode.COMMON_ERROR_JSON_PARSE);
					}
					
					if (response == null) {
						AppLog.logError("SSOResponse is null");
						throw new SsoException(ResultCode.COMMON_ERROR_JSON_PARSE);
					}
					HashMap<String, Object> dicCallback = new HashMap<String, Object>();
					List<SSOToken> ssoTokenList;
					if (response.getErrorCode() != null && !("").equals(response.getErrorCode())) {
						resultCode = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
						dicCallback.put("error", response.getErrorCode());
						dicCallback.put("error_description", response.getErrorDescription());
						// A server error passes a null token list together with the error map.
						ssoTokenList = null;
					}
					else {
						// The set list is round-tripped through JSON into a typed SSOTokenSet
						// array. A null list serializes to "null", parses back to null, and yields
						// an empty token list reported as success.
						String jsonString = JsonUtil.toJson(response.getSsoTokenSetList());
						Gson jsonSerializer = new Gson();
						SSOExtendedResponse.SSOTokenSet[] ssoTokenSets = jsonSerializer.fromJson(jsonString, SSOExtendedResponse.SSOTokenSet[].class);
						List<SSOExtendedResponse.SSOTokenSet> ssoTokenSetList = ssoTokenSets != null ? Arrays.asList(ssoTokenSets) : null;
						
						resultCode = ResultCode.COMMON_SUCCESS;
						ssoTokenList = new ArrayList<SSOToken>();
						if (ssoTokenSetList != null) {
							try
							{
								// One token that fails to decrypt fails the whole list with
								// COMMON_ERROR_DECRYPT_FAIL; no partial list is returned.
								AesCipher aesCipher = new AesCipher(sessionKey);
								
								for (int i = 0; i < ssoTokenSetList.size(); i++) {
									SSOExtendedResponse.SSOTokenSet ssoTokenSet = ssoTokenSetList.get(i);
									String ssoToken = aesCipher.decrypt(ssoTokenSet.getSSOToken());
									
									SSOToken token = new SSOToken();
									token.setSSOToken(ssoToken);
									token.setLoginID(ssoTokenSet.getSSOLoginID());
									token.setSessionID(ssoTokenSet.getSSOSessionID());
									token.setRealYN(ssoTokenSet.getSSORealYN());
									token.setCreateDate(ssoTokenSet.getCreateDate());
									
									ssoTokenList.add(token);
								}
							}
							catch (Exception e) {
								throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
							}
							AppLog.logDebug("handleResponseData success");
						}
						
						dicCallback.put("sso_login_id_list", ssoTokenList);
					}

					if (listener != null) {
						listener.onTokenListResult(resultCode, dicCallback, ssoTokenList);
					}
					// Returning here stops the fallback notifyResult below from sending a second
					// callback.
					return;
				} catch (SsoException e) {
					resultCode = e.errorCode;
				}
				
			} else {
				if ("SSL_VERIFY_FAIL".equals(protocolResult))
					resultCode = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
				else
					resultCode = ResultCode.COMMON_ERROR_NETWORK_ERROR;
			}

			notifyResult(resultCode, null);
		}
	}
	
	/**
	 * Used by the key exchange, autoLogin, SSO login and token list paths; with a null listener
	 * the result is dropped.
	 */
	public final void notifyResult(ResultCode resultCode, HashMap<String, String> dicCallbackOut) {
		if (listener != null) {
			listener.onResult(resultCode, dicCallbackOut);
		}
	}
	
	/**
	 * Static form for callers that hold a FileBundle reference; objFileBundle itself must not be
	 * null.
	 */
	public static void notifyResultTo(FileBundle objFileBundle, ResultCode resultCode, HashMap<String, String> dicCallbackOut) {
		if (objFileBundle.listener != null) {
			objFileBundle.listener.onResult(resultCode, dicCallbackOut);
		}
	}
	
	/**
	 * Implementers must provide all four callbacks; each response is reported through one of them.
	 */
	public static interface ResultListener {
		void onResult(ResultCode resultCode, HashMap<String, String> dicCallbackOut);
		void onResult(ResultCode resultCode, HashMap<String, String> dicCallbackOut, String loginId);
		void onTokenListResult(ResultCode resultCode, HashMap<String, Object> dicCallbackOut, List<SSOToken> ssoTokenList);
		// Passes the login parameters with the changed service type (12 -> 90 / 12 -> 92)
		void onServiceRedirect(LoginWithWebviewParam loginParam, String errorCode);
	}
}
