/*
 * Handles push registration. register stops for a logged-out session, then checks whether Google
 * Play services is available. It may start a repair dialog activity, and it enqueues the
 * registration service only for certain check results. clearRegistrationId updates device info
 * when a registration id is stored.
 */
package app.push.gcm;

import app.util2.TagLogger;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.push.gcm.RegistrationIntentService;
import com.skt.prod.lib.push.gcm.ResolveGCMDialogActivity;

import app.push.client.PushClient;
import app.push.token.PushConstants;
import app.push.token.PushEventListener;
import app.push.token.PushTokenManager;
import app.push.token.TokenStore;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

/**
 * GCM 연동 Manager
 */
public class GcmManager implements PushEventListener {
	
	/** logger*/
	public static TagLogger log = TagLogger.get("GCMManager");
	
	public Context context;

	/**
	 * register and clearRegistrationId cast this to PushClient, so any other TokenStore throws
	 * ClassCastException there.
	 */
	public final TokenStore userSession;

	public GcmManager(Context context, TokenStore userSession) {
		this.context = context;
		this.userSession = userSession;
	}

	/**
	 * GCM 정보 초기화.
	 */
	public void clearRegistrationId() {
		if (log.isDebugEnabled()) {
			log.debug("Clear GCM registrationId");
		}

		// The stored id is read with "-1" as the default. Any value other than "" leads to
		// updateDeviceInfo, including that default.
		String gcmRegistrationId = ((CloudPreferenceManager) ((PushClient) userSession).userSession)
				.getGcmRegistrationId("-1");

		if (!ValidatorUtil.equalsNullSafe("", gcmRegistrationId)) {
			// The static WebHelper.cache must hold a PushTokenManager, or this cast throws.
			PushTokenManager tokenManager = (PushTokenManager) WebHelper.cache;
			tokenManager.updateDeviceInfo(PushConstants.EMPTY, "", false);
		}
	}

	public void register() {
		if (log.isDebugEnabled()) {
			log.debug("register()");
		}
		
		if (((PushClient) userSession).isLoggedOut()) {
			if (log.isDebugEnabled()) {
				log.debug("register Invalid UserId.");
			}
			
			return;
		}

		com.google.android.gms.common.GoogleApiAvailability playServiceStatus = com.google.android.gms.common.GoogleApiAvailability.getInstance();
		final int playServiceCheckResult = playServiceStatus.isGooglePlayServicesAvailable(context);
		int gcmFailReason = playServiceCheckResult;

		// Traces: 0 skips all checks. 2 with Play services enabled shows no dialog and keeps
		// reason 2. 2 with Play services disabled shows the dialog with 3. Any other resolvable
		// code shows the dialog with that code.
		if (0 != playServiceCheckResult) {
			if (playServiceStatus.isUserResolvableError(playServiceCheckResult)) {
				boolean googlePlayDisabled = false;
				try {
					ApplicationInfo playserviceInfo = context.getPackageManager()
							.getApplicationInfo("com.google.android.gms", 0);
					// If the package is missing, googlePlayDisabled stays false and only an error
					// is logged.
					googlePlayDisabled = !playserviceInfo.enabled;
				} catch (PackageManager.NameNotFoundException e) {
					if (log.isErrorEnabled()) {
						log.error("Google Play services is missing.");
					}
				}
				// 결과가 2 이고 Play Service 가 사용 중지 상태가 아니면 복구 화면을 띄우지 않음
				if (2 != playServiceCheckResult || googlePlayDisabled) {
					// 사용 중지 상태면 결과 코드를 3 으로 전달
					if (googlePlayDisabled) {
						gcmFailReason = 3;
					} else {
						gcmFailReason = playServiceCheckResult;
					}
					if (log.isDebugEnabled()) {
						log.debug("Start google play service recover. result : " + gcmFailReason);
					}
					Intent googlePlayServiceRepairIntent = new Intent(context, ResolveGCMDialogActivity.class);
					googlePlayServiceRepairIntent.putExtra("GOOGLE_PLAY_ERROR_CODE", gcmFailReason);
					googlePlayServiceRepairIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(googlePlayServiceRepairIntent);
				}

			} else {
				if (log.isDebugEnabled()) {
					log.debug("This device is not supported.");
				}
			}
		}
		// 확인 결과가 0, 2, 18 인 경우에만 등록 서비스를 시작함.
		if (0 == gcmFailReason || 2 == gcmFailReason || 18 == gcmFailReason) {
			Intent intent = new Intent();
			intent.putExtra("PLAY_SERVICE_CHECK_RESULT", gcmFailReason);
			// Non-zero codes other than 2 and 18 reach this point without registering; 2 does not
			// register once it has been turned into 3.
			RegistrationIntentService.enqueueRegistration(context, intent);
			if (log.isDebugEnabled()) {
				log.debug("Start GCM!!!");
			}
		}
	}
}
