/*
 * Fetches the Firebase instance ID token in background work queued through enqueueRegistration,
 * and acts on the asynchronous result. Work goes ahead only when the intent carries a
 * PLAY_SERVICE_CHECK_RESULT extra. A non-empty token is passed to
 * PushTokenManager.updateDeviceInfo, and 30 seconds is then passed to saveUserId whether the token
 * was empty or not. On failure the registration ID is cleared and an exact wake-up alarm is set
 * for now plus the stored retry interval; that alarm broadcasts the retry action. The interval
 * passed back to saveUserId is doubled while it is below 30 minutes.
 */
package com.skt.prod.lib.push.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.util2.TagLogger;
import app.util2.ValidatorUtil;
import app.service.ServiceType;
import app.push.token.PushConstants;
import app.web.cookie.WebHelper;
import app.push.token.PushTokenManager;
import app.push.client.PushClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.InstanceIdResult;

import androidx.core.app.JobIntentService;

/**
 * 단말이 GCM을 통해 regId를 발급받기 위한 서비스
 */
public class RegistrationIntentService extends JobIntentService {

    public static TagLogger logger = TagLogger.get(RegistrationIntentService.class.getSimpleName()) ;

    public static void enqueueRegistration(Context context, Intent intent) {
        // ServiceType.FCM_SERVICE.code serves as the JobIntentService job ID for every
        // registration request.
        enqueueWork(context, RegistrationIntentService.class, ServiceType.FCM_SERVICE.code, intent);
    }


    @Override
    public void onHandleWork(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Returns -1 when the extra is missing. Any other value, including a failure code,
            // lets the token fetch proceed.
            int ret = intent.getIntExtra("PLAY_SERVICE_CHECK_RESULT", -1);
            if (ret == -1) {
                return;
            }

            // The lambda runs later on task completion and uses this service as the Context for
            // the PendingIntent and alarm lookup.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener((OnCompleteListener<InstanceIdResult>) task -> {
                if (!task.isSuccessful()) {
                    if (logger.isErrorEnabled()) {
                        logger.error("Failed to complete token refresh", task.getException());
                    }

                    ((PushTokenManager) WebHelper.cache).tokenSync.clearRegistrationId();

                    ///////////////////////////////////////////////////////
                    // GCM ID를 받지 못한 경우
                    // GCM 재시도 시간 가져오기
                    /////////////////////////
                    long gcmRegistrationRetryInterval = ((CloudPreferenceManager) ((PushClient) ((PushTokenManager) WebHelper.cache).tokenSync.userSession).userSession).getGcmRegistrationRetryInterval();
                    if (logger.isErrorEnabled()) {
                        logger.error("setAlarmForRetryRegisterGCM() : Scheduling registration retry, backoff = " + gcmRegistrationRetryInterval);
                    }

                    // 재시도
                    Intent _intent = new Intent("com.skt.prod.base.lib.ALARM_GCM_RETRY");
                    _intent.setPackage("com.skt.prod.cloud");
                    // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
                    // every failure. Each new alarm therefore replaces an earlier pending retry
                    // instead of adding another.
                    PendingIntent pintent = PendingIntent.getBroadcast(this, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE); // API 19 미만인 경우 하위 호환을 위해 아래 방법 사용

                    // 재호출 시간 등록
                    long _triggerTime = System.currentTimeMillis() + gcmRegistrationRetryInterval;
                    // setExactAndAllowWhileIdle fires even while the device idles in Doze. KitKat
                    // to pre-M uses setExact because plain set became inexact from KitKat on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _triggerTime, pintent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarm.setExact(AlarmManager.RTC_WAKEUP, _triggerTime, pintent);
                    } else {
                        alarm.set(AlarmManager.RTC_WAKEUP, _triggerTime, pintent);
                    }

                    // 30분 미만이면 2배로 늘린다
                    if (gcmRegistrationRetryInterval < 1000 * 60 * 30) {
                        gcmRegistrationRetryInterval *= 2;
                    }
                    ((PushClient) ((PushTokenManager) WebHelper.cache).tokenSync.userSession).saveUserId(gcmRegistrationRetryInterval);

                    return;
                }
                String token = task.getResult().getToken();
                if (logger.isDebugEnabled()) {
                    logger.debug("GCM Registration Token: " + token);
                }

                if (!ValidatorUtil.isEmpty(token)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("handleRegistration() registrationId: " + token + "/size: " + token.length());
                    }
                    ((PushTokenManager) WebHelper.cache).updateDeviceInfo(PushConstants.EMPTY, token, false);

                    ((PushClient) ((PushTokenManager) WebHelper.cache).tokenSync.userSession).saveUserId(1000L * 30);
                } else {
                    //////////////////////////////
                    // Token값이 EMPTY일 때
                    ////////////////////////////////////////////////
                    ((PushClient) ((PushTokenManager) WebHelper.cache).tokenSync.userSession).saveUserId(1000L * 30);
                }
            });
        }
    }
}
