/*
 * Wraps the app's key-value preference store (BasePreferences) in typed getters and setters, one
 * key per PreferenceKey constant, saved under the constant's name. Setters for user-facing
 * switches write the value and then call each registered FolderEventListener. The auto-save
 * setters also raise a per-category DIRTY flag, which the consume methods turn into a SYNC flag
 * that stays set until the matching clear method resets it. Multi-key updates gather Pair lists
 * for a single putAll, and the auto-save updates do so under the shared lock object. Logout
 * (clearUserAuthState) records the old user id, and login (saveLoginInfo) compares against it to
 * decide which backup settings survive the store clear; each announces the change with a
 * package-limited broadcast.
 */
package com.skt.prod.cloud.business;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.Keep;

import app.base.AppContext;
import app.cloud.core.common.base.preference.BasePreferences;
import app.util2.DateTimeUtils;
import app.util2.ValidatorUtil;
import app.widget.FolderEvents;
import app.widget.FolderSyncTask;
import app.auth.CloudAuthManager;
import app.autodelete.PhoneAutoDeleteManager;
import app.backup.module.AutoUploadAlarm;
import app.di.activities.AppComponent;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.startup.BaseCloudApplication;
import app.cloud.selection.ViewMode;
import app.util.CloudUtils;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.workers.PhoneDataAutoBackupWorker;
import com.skt.prod.cloud.workers.PhoneDataUploadWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Storage comes from BasePreferences; implementing FolderEvents lets getInstance return this
 * manager under that interface. Each new instance runs the preference-version check in its
 * constructor before any getter is used.
 */
public class CloudPreferenceManager extends BasePreferences
        implements FolderEvents {
    @Keep
    public enum PreferenceKey {
        // 변경 여부를 tracking 하기 위한 타입.
        PREFERENCE_VERSION_KEY,

        // 사용자 정보
        USER_ID,                // 사용자 아이디.
        /**
         * Written by clearUserAuthState with the id that was logged in. saveLoginInfo reads it
         * back, with -1 as the default, and compares it with the new id to decide whether backup
         * settings carry over.
         */
        PREVIOUS_USER_ID,       // 과거 사용자 아이디.
        DISK_ID,                // 디스크 ID.
        ROOT_FOLDER_ID,         // 루트 폴더 ID.
        DEVICE_ID,              // 디바이스 ID.
        DISK_CAPACITY,          // 디스크 사이즈.
        DISK_USAGE,             // 디스크 사용량.
        DETAILS_OF_DISK,        // 디스크 상세정보
        LAST_UPDATE_DETAILS_OF_DISK_TIME,
        CLUB_ID,
        CLUB_NAME,
        CLUB_USER_COUNT,

        // 인증 관련 정보
        ACCESS_TOKEN,
        SSO_LOGIN_ID,           // SSO 계정 ID.
        AUTH_KEY,
        MY_PET_NAME,
        IS_LOCAL_AUTO_LOGIN,

        // 다운로드 정보
        LOCAL_DOWNLOAD_PATH,

        // 암호 관련 정보.
        ENCRYPTION_KEY,

        // GCM 및 AoM Push 통신을 위한 정보.
        GCM_REGISTRATION_RETRY_INTERVAL,
        /**
         * The GCM id and the AoM token are written by saveTokens together with their update-time
         * keys, and a time is stamped only for a token passed in as non-null.
         */
        GCM_REGISTRATION_ID,
        GCM_REGISTRATION_ID_UPDATE_TIME,
        AOM_TOKEN,
        AOM_TOKEN_UPDATE_TIME,
        CLIENT_VERSION,             // 클라이언트 버전.

        EXCEPTION_LOG_LAST_COUNT,
        EXCEPTION_LOG_LAST_TIME,
        @Deprecated NETWORK_MANAGER_USIM_MODE,
        /**
         * Reset to null by the constructor when the stored preference version is below 1.
         */
        LAST_UPDATE_YMDT,           // 마지막 업데이트 시점.
        CAMERA_POPUP_BANNER,

        // Photo & Video Auto Save.
        PHOTO_AUTO_SAVE,
        VIDEO_AUTO_SAVE,
        /**
         * Unset reads as 2 through the getters. The start-type setters store the current time for
         * type 1 and 0 for every other type.
         */
        PHOTO_VIDEO_AUTO_SAVE_START_TYPE,           // 1 이면 즉시
        /**
         * Start times read as -1 when never written. The auto-save setters store 0 when the
         * category's start type is 2 and the current millisecond time otherwise.
         */
        PHOTO_AUTO_SAVE_START_TIME,
        VIDEO_AUTO_SAVE_START_TIME,
        PHOTO_VIDEO_AUTO_CATEGORIZATION,
        PHOTO_VIDEO_AUTO_SAVE_ON_3G_LTE,
        // Audio & Voice Auto Save.
        MUSIC_AUTO_SAVE,
        VOICE_REC_AUTO_SAVE,
        MUSIC_VOICE_AUTO_SAVE_START_TYPE,           // 1 이면 즉시
        MUSIC_AUTO_SAVE_START_TIME,
        VOICE_AUTO_SAVE_START_TIME,
        MUSIC_VOICE_AUTO_SAVE_ON_3G_LTE,
        // 문서 파일 자동저장.
        DOCUMENT_AUTO_SAVE,
        DOCUMENT_AUTO_SAVE_START_TYPE,
        DOCUMENT_AUTO_SAVE_START_TIME,
        DOCUMENT_AUTO_SAVE_ON_3G_LTE,
        // 전화번호부 & 통화목록 자동 저장.
        PHONE_DATA_AUTO_SAVE,
        PHONE_DATA_AUTO_SAVE_HOPE_TYPES,
        PHONE_DATA_AUTO_SAVE_HOPE_HOUR,
        PHONE_DATA_AUTO_SAVE_ON_3G_LTE,

        /**
         * This key and PHONE_DATA_AUTO_SAVE_ON_3G_LTE are the network flags that getters in this
         * class actually read. The document, music/voice and photo/video variants return false
         * without reading their keys.
         */
        AUTO_SAVE_ON_3G_LTE,

        // 자동 저장 추가 설정값들.
        PHOTO_AUTO_SAVE_DIRTY,
        /**
         * Each category has a DIRTY/SYNC pair. DIRTY is raised by setters and mark methods. A
         * consume call ORs DIRTY into SYNC and lowers DIRTY, and SYNC then stays true until the
         * category's clear*AutoSaveSync method sets it to false.
         */
        PHOTO_AUTO_SAVE_SYNC,
        VIDEO_AUTO_SAVE_DIRTY,
        VIDEO_AUTO_SAVE_SYNC,
        AUDIO_AUTO_SAVE_DIRTY,
        AUDIO_AUTO_SAVE_SYNC,
        VOICE_AUTO_SAVE_DIRTY,
        VOICE_AUTO_SAVE_SYNC,
        DOCUMENT_AUTO_SAVE_DIRTY,
        DOCUMENT_AUTO_SAVE_SYNC,

        // 2단계 인증 옵션.
        SECOND_STEP_VERIFICATION_ENABLED,
        SECOND_STEP_VERIFICATION_PASSWORD_ENABLED,
        SECOND_STEP_VERIFICATION_FINGERPRINT_ENABLED,
        SECOND_STEP_VERIFICATION_PASSWORD,
        /**
         * Counted up by increaseSecondStepIdentifyFailureCount from a default of 0, and set back
         * to 0 by resetSecondStepIdentifyFailureCount.
         */
        SECOND_STEP_IDENTIFY_FAILURE_COUNT,
        PHOTO_VIDEO_AUTO_DELETE_NOTIFICATION_ENABLED,


        PET_NAME_LAST_REFRESHED_TIME_MILLIS,
        NEXT_MARKER_START,

        /**
         * Both change-log ids read as -1 when unset. saveMarkers writes them only when the
         * matching argument is not null.
         */
        LAST_CHANGE_LOG_ID_ON_FIRST_FULL_SYNC,
        LOCAL_LAST_CHANGE_LOG_ID,

        // Local Media Manager 를 위한 정보.
        LOCAL_MEDIA_MANAGER_CLUB_DATA_LATEST_CHANGE_LOG_ID,
        LOCAL_MEDIA_MANAGER_CACHED_CLUB_ID,
        LOCAL_MEDIA_MANAGER_IMAGE_VIDEO_LAST_INFO,
        LOCAL_MEDIA_MANAGER_CURRENT_DOCUMENT_MEDIA_LAST_INFO,
        LOCAL_MEDIA_MANAGER_THUMBNAIL_CACHE_VERSION,

        // 자동 업로드 제외 폴더.
        AUTO_UPLOAD_DISABLED_DIRECTORY_LIST,
        /**
         * Stored as one comma-joined string built with CloudUtils.joinNonNull and split on ','
         * when read.
         */
        AUTO_UPLOAD_DISABLED_AUDIO_DIRECTORY_LIST,

        // 전화번호부 & 통화목록 자동 저장.
        LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME,
        // Label image mode of the label suggestions (1: no network search).
        LABEL_IMAGE_MODE,
        LAST_PHONE_DATA_AUTO_SAVED_SERVICE_INVOKE_TIME,
        PHONE_DATA_AUTO_UPDATE_ALARM_SETTING_TIME,
        LAST_PHONE_DATA_AUTO_DELETED_TIME,

        PHONE_DATA_ALARM_TIME,

        /**
         * Set to true by setNeedResetWithMessage and back to false by clearUserAuthState;
         * getNeedResetInfo returns it paired with NEED_RESET_MESSAGE.
         */
        NEED_RESET,
        NEED_RESET_MESSAGE,

        // 서버 시간값 동기화.
        TIME_DIFF_FROM_SERVER,
        /**
         * Listed in getPreservedValues next to ENCRYPTION_KEY, TIME_DIFF_FROM_SERVER and the other
         * preserved entries.
         */
        UNIQUE_DEVICE_ID,

        // 폴더 정렬 기준.
        FOLDER_SORT_TYPE,

        // 폴더 정렬 순서.
        FOLDER_ORDER_TYPE,

        NOTICE_NEW_DATE_FLAG,

        LAST_NOTICE_CHECK_YMDT,
        LATEST_VERSION,

        DEFAULT_MESSAGE_APP,

        // AccessToken Expire Time.
        ACCESS_TOKEN_EXPIRE_TIME,
        AUTH_TOKEN,

        SEGMENTATION_RULES,
        HIDDEN_DELETION_GUIDE_SHOWN,

        LAST_SHOULD_VERSION_CONFIRMED,

        STORAGE_OPTIMIZATION_COMPLETE_TIME,

        UPLOAD_PAUSED_NOTIFICATION_TIME_FOR_DISK_OVER_CAPACITY,

        MDN_VERIFIED_STATUS,

        PREVIOUS_ROAMING_STATUS,

        LAST_DEVICE_SETTINGS,

        // 최종 getCommonInfo 호출 시간
        LAST_GET_COMMON_INFO_CALL_TIME,

        LAST_DEVICE_SETTING_JSON_STRING,

        IS_APP_PERMISSION_SETTING_DIALOG_SHOWN,

        // 마지막으로 자동업로드에 성공한 서버시간 보관.
        LAST_AUTO_UPLOAD_SUCCEEDED_SERVER_TIME,
        // 마지막으로 자동 전화번호부 백업에 성공한 서버시간 보관.
        LAST_AUTO_PHONE_DATA_BACKUP_SUCCEEDED_SERVER_TIME,
        // 마지막으로 전화번호부 백업에 성공한 서버시간 보관.
        LAST_PHONE_DATA_BACKUP_SUCCEEDED_SERVER_TIME,

        DEBUG_USE_ONLY_GCM_PUSH,

        IS_ADVERTISING_MESSAGE_ACCEPTANCE_DIALOG_SHOWN,

        ADVERTISING_MESSAGE_ACCEPTANCE_ENABLED,

        STORY_CARD_MESSAGE_ACCEPTANCE_ENABLED,

        STORY_AUTO_SUGGESTION_ACCEPTANCE_ENABLED,

        STORY_TERMS_STATUS,

        STORY_AUTO_SUGGESTION_POPUP_SHOWN,

        // Folder List Type.
        FOLDER_LIST_TYPE,

        STORY_DISK_ID,
        // Last selected main tab position
        LAST_MAIN_TAB_POSITION,

        // RLC log collect
        RLC_LOG_COLLECT,

        // User created time
        USER_CREATED_TIME,

        REVIEW_POPUP_SHOWN,

        NOTIFY_INSUFFICIENT_STORAGE_SPACE_TIME,

        TUTORIAL_SHOWN_VERSION,

        // 보안폴더 탭 표시 여부
        HIDDEN_FOLDER_VIEW_SHOWN,

        IS_GALLERY_UPLOAD_STATUS_CHECKED,

        /**
         * Holds JSON text that getQuotaUserType parses for its USER_TYPE field. Unset reads as an
         * empty string.
         */
        OVER_QUOTA_USER_POLICY
    }

    /**
     * Callers receive the result typed as FolderEvents, so reaching this class's own setters needs
     * a cast.
     */
    @Deprecated
    public static FolderEvents getInstance()
    {
        // Resolves through the application's component on every call.
        return CloudApplication.getInstance().getAppComponent().getPreferenceManager();
    }

    /**
     * Static form of getAutoUploadDisabledDirectories that returns the same fixed-size list under
     * a raw List type.
     */
    public static List disabledDirectoriesOf(CloudPreferenceManager manager) {
        return manager.getAutoUploadDisabledDirectories();
    }

    /**
     * Observers notified by the setters. CopyOnWriteArrayList iteration walks a snapshot, so a
     * listener that registers or unregisters during a callback does not disturb the loop in
     * progress. The phone-data backup setters cast this list to BackupEventListener, so while they
     * run, every registered listener must implement that interface too.
     */
    public final CopyOnWriteArrayList<FolderEventListener> listeners = new
            CopyOnWriteArrayList<>();

    /**
     * Monitor shared by the auto-save setters, the start-type setters, the mark, consume and
     * clear*AutoSaveSync methods and onHomeLaunched. Holding it keeps their read-then-write steps
     * on the DIRTY, SYNC, START_TIME and counter keys from interleaving with each other.
     */
    public final Object lock = new Object();

    public CloudPreferenceManager() {
        super();
        
        // An install that never stored a version reads 0, has 1 committed and LAST_UPDATE_YMDT
        // cleared. A stored 1 skips the block entirely. A stored 2 is rewritten to 1 but keeps
        // LAST_UPDATE_YMDT, because 2 is not below 1.
        int currentVersion = getInt(PreferenceKey.PREFERENCE_VERSION_KEY.toString(), 0);

        // Preference 버전이 변경되었을 때 진행할 작업들.
        if (currentVersion != 1)
        {
            commit(PreferenceKey.PREFERENCE_VERSION_KEY.toString(),
                    1);

            if (currentVersion < 1)
            {
                put(PreferenceKey.LAST_UPDATE_YMDT.toString(), null);
            }
        }
    }

    public long getAomTokenUpdateTime() {
        return getLong(PreferenceKey.AOM_TOKEN_UPDATE_TIME.toString(), 0L);
    }

    public String getAomToken(String defaultToken) {
        return getString(PreferenceKey.AOM_TOKEN.toString(), defaultToken);
    }

    public String getGcmRegistrationId(String defaultId) {
        return getString(PreferenceKey.GCM_REGISTRATION_ID.toString(), defaultId);
    }

    public String getDefaultMessageApp() {
        return getString(PreferenceKey.DEFAULT_MESSAGE_APP.toString(), null);
    }

    public String getSsoLoginId() {
        // Falls back to CloudAuthManager.NONE rather than null when no SSO login has been stored.
        return getString(PreferenceKey.SSO_LOGIN_ID.toString(), CloudAuthManager.NONE);
    }

    public long getUserId() {
        // -1 is the no-user value; clearUserAuthState writes the same -1 on logout.
        return getLong(PreferenceKey.USER_ID.toString(), -1L);
    }

    public String getAuthKey() {
        return getString(PreferenceKey.AUTH_KEY.toString(), "");
    }

    public String getAccessToken() {
        return getString(PreferenceKey.ACCESS_TOKEN.toString(), "");
    }

    public long getAccessTokenExpireTime() {
        return getLong(PreferenceKey.ACCESS_TOKEN_EXPIRE_TIME.toString(), 0L);
    }

    public long getRootFolderId() {
        return getLong(PreferenceKey.ROOT_FOLDER_ID.toString(), 0L);
    }

    public long getDiskId() {
        return getLong(PreferenceKey.DISK_ID.toString(), 0L);
    }

    public long getDeviceId() {
        // Like USER_ID, an unset device id reads as -1 rather than 0.
        return getLong(PreferenceKey.DEVICE_ID.toString(), -1L);
    }

    public long getUserCreatedTime() {
        return getLong(PreferenceKey.USER_CREATED_TIME.toString(), 0L);
    }

    public long getDiskCapacity() {
        return getLong(PreferenceKey.DISK_CAPACITY.toString(), 0L);
    }

    public long getDiskUsage() {
        return getLong(PreferenceKey.DISK_USAGE.toString(), 0L);
    }

    public boolean isHiddenDeletionGuideShown() {
        return getBoolean(PreferenceKey.HIDDEN_DELETION_GUIDE_SHOWN.toString(), false);
    }

    public String getLastShouldVersionConfirmed() {
        // Reads "1.0.0" until setLastShouldVersionConfirmed stores a version.
        return getString(PreferenceKey.LAST_SHOULD_VERSION_CONFIRMED.toString(), "1.0.0");
    }

    public String getSegmentationRules() {
        // Defaults to "[]", the JSON empty array, so parsing the result without a stored value
        // yields no rules.
        return getString(PreferenceKey.SEGMENTATION_RULES.toString(), "[]");
    }

    public String getEncryptionKey() {
        return getString(PreferenceKey.ENCRYPTION_KEY.toString(), null);
    }

    public String getClientVersion() {
        return getString(PreferenceKey.CLIENT_VERSION.toString(), "");
    }

    public String getLatestVersion() {
        return getString(PreferenceKey.LATEST_VERSION.toString(),
                "");
    }

    public boolean isAutoSaveOn3gLte() {
        return getBoolean(PreferenceKey.AUTO_SAVE_ON_3G_LTE.toString(), false);
    }

    public String getLastUpdateYmdt() {
        return getString(PreferenceKey.LAST_UPDATE_YMDT.toString(),
                null);
    }

    public String getLastNoticeCheckYmdt() {
        return getString(PreferenceKey.LAST_NOTICE_CHECK_YMDT.toString(), null);
    }

    /**
     * Adds the stored offset to the local clock. For example, with a saved offset of 500 and a
     * local time of 2,000,000 ms, the result is 2,000,500. With no offset saved, this returns the
     * local time.
     */
    public long getServerTimeMillis() {
        long currentTime = System.currentTimeMillis();
        return getLong(PreferenceKey.TIME_DIFF_FROM_SERVER.toString(), 0L) + currentTime;
    }

    /**
     * Stores server time minus local time, not the server time itself. Given 1,000,500 when the
     * local clock reads 1,000,000, the stored offset is 500, which getServerTimeMillis adds to
     * later local readings.
     */
    public void setTimeDiffFromServer(long serverTime) {
        put(PreferenceKey.TIME_DIFF_FROM_SERVER.toString(),
                serverTime - System.currentTimeMillis());
    }

    public boolean isPhotoVideoAutoCategorization() {
        return getBoolean(PreferenceKey.PHOTO_VIDEO_AUTO_CATEGORIZATION.toString(),
                true);
    }

    public boolean isNoticeNewDateFlag() {
        return getBoolean(PreferenceKey.NOTICE_NEW_DATE_FLAG.toString(),
                false);
    }

    public void setNoticeNewDateFlag(boolean newDate) {
        put(PreferenceKey.NOTICE_NEW_DATE_FLAG.toString(),
                newDate);
    }

    public int getSecondStepIdentifyFailureCount() {
        return getInt(PreferenceKey.SECOND_STEP_IDENTIFY_FAILURE_COUNT.toString(),
                0);
    }

    public void resetSecondStepIdentifyFailureCount() {
        commit(PreferenceKey.SECOND_STEP_IDENTIFY_FAILURE_COUNT.toString(),
                0);
    }

    /**
     * Reads the count and commits it plus one, so from the default of 0 the first failure stores
     * 1.
     */
    public void increaseSecondStepIdentifyFailureCount() {
        commit(PreferenceKey.SECOND_STEP_IDENTIFY_FAILURE_COUNT.toString(),
                getSecondStepIdentifyFailureCount() + 1);
    }

    public long getVideoAutoSaveStartTime() {
        return getLong(PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), -1L);
    }

    public long getPhotoAutoSaveStartTime() {
        return getLong(PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), -1L);
    }

    public long getMusicAutoSaveStartTime() {
        return getLong(PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), -1L);
    }

    public boolean isCameraPopupBanner() {
        return getBoolean(PreferenceKey.CAMERA_POPUP_BANNER.toString(),
                true);
    }

    public void setCameraPopupBanner(boolean isShown) {
        commit(PreferenceKey.CAMERA_POPUP_BANNER.toString(), isShown);
    }

    public boolean isPhotoVideoAutoDeleteNotificationEnabled() {
        return getBoolean(PreferenceKey.PHOTO_VIDEO_AUTO_DELETE_NOTIFICATION_ENABLED.toString(),
                true);
    }

    public boolean isSecondStepVerificationPasswordEnabled() {
        return getBoolean(PreferenceKey.SECOND_STEP_VERIFICATION_PASSWORD_ENABLED.toString(),
                false);
    }

    public boolean isSecondStepVerificationFingerprintEnabled() {
        return getBoolean(PreferenceKey.SECOND_STEP_VERIFICATION_FINGERPRINT_ENABLED.toString(),
                false);
    }

    public void setSecondStepVerificationFingerprintEnabled(boolean
                                                                fingerprintEnabled) {
        put(PreferenceKey.SECOND_STEP_VERIFICATION_FINGERPRINT_ENABLED.toString(),
                fingerprintEnabled);
    }

    public String getSecondStepVerificationPassword() {
        return getString(PreferenceKey.SECOND_STEP_VERIFICATION_PASSWORD.toString(),
                null);
    }

    public long getVoiceAutoSaveStartTime() {
        return getLong(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(),
                -1L);
    }

    public boolean isReviewPopupShown() {
        return getBoolean(PreferenceKey.REVIEW_POPUP_SHOWN.toString(),
                false);
    }

    public void setReviewPopupShown(boolean isShown) {
        put(PreferenceKey.REVIEW_POPUP_SHOWN.toString(), isShown);
    }

    public long getDocumentAutoSaveStartTime() {
        return getLong(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), -1L);
    }

    public long getLastTryPhoneDataAutoSavedTime() {
        return getLong(PreferenceKey.LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME.toString(), 0L);
    }

    public int getLabelImageMode() {
        return getInt(PreferenceKey.LABEL_IMAGE_MODE.toString(), 0);
    }

    /**
     * Forgets the last phone data auto-save try, so the next schedule runs it now.
     */
    public void clearAutoUploadState() {
        commit(PreferenceKey.LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME.toString(), 0L);
    }

    public String getUniqueDeviceId() {
        return getString(PreferenceKey.UNIQUE_DEVICE_ID.toString(), null);

    }

    public long getNextMarkerStart() {
        return getLong(PreferenceKey.NEXT_MARKER_START.toString(),
                0L);
    }

    /**
     * Unset start types read as 2, the same value the auto-save setters test for when deciding to
     * store a start time of 0.
     */
    public int getPhotoVideoAutoSaveStartType() {
        return getInt(PreferenceKey.PHOTO_VIDEO_AUTO_SAVE_START_TYPE.toString(),
                2);
    }

    public int getDocumentAutoSaveStartType() {
        return getInt(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TYPE.toString(), 2);
    }

    public int getMusicVoiceAutoSaveStartType() {
        return getInt(PreferenceKey.MUSIC_VOICE_AUTO_SAVE_START_TYPE.toString(),
                2);
    }

    public long getStorageOptimizationCompleteTime() {
        return getLong(PreferenceKey.STORAGE_OPTIMIZATION_COMPLETE_TIME.toString(),
                0L);
    }

    public long getUploadPausedNotificationTimeForDiskOverCapacity() {
        return getLong(PreferenceKey.UPLOAD_PAUSED_NOTIFICATION_TIME_FOR_DISK_OVER_CAPACITY.toString(),
                0L);
    }

    public int getMdnVerifiedStatus() {
        return getInt(PreferenceKey.MDN_VERIFIED_STATUS.toString(), 0);
    }

    public int getLastMainTabPosition() {
        return getInt(PreferenceKey.LAST_MAIN_TAB_POSITION.toString(),
                0);
    }

    public boolean isPhoneDataAutoSaveOn3gLte() {
        return getBoolean(PreferenceKey.PHONE_DATA_AUTO_SAVE_ON_3G_LTE.toString(), false);
    }

    public int getPhoneDataAutoSaveHopeTypes() {
        return getInt(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_TYPES.toString(),
                511);
    }

    /**
     * Reads -1 when no hour has been stored.
     */
    public int getPhoneDataAutoSaveHopeHour() {
        return getInt(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_HOUR.toString(),
                -1);
    }

    /**
     * The inner getString for the auto-upload time is evaluated on every call, even when the phone
     * data key is present and its value is the one returned.
     */
    public String getLastPhoneDataBackupSucceededServerTime() {
        // 값이 없는 경우 LAST_AUTO_UPLOAD_SUCCEEDED_SERVER_TIME 값을 사용한다.
        return getString(PreferenceKey.LAST_PHONE_DATA_BACKUP_SUCCEEDED_SERVER_TIME.toString(),
                getString(PreferenceKey.LAST_AUTO_UPLOAD_SUCCEEDED_SERVER_TIME.toString(), null));
    }

    public String getLastAutoPhoneDataBackupSucceededServerTime() {
        return getString(PreferenceKey.LAST_AUTO_PHONE_DATA_BACKUP_SUCCEEDED_SERVER_TIME.toString(), null);
    }

    public void setLastPhoneDataAutoSavedServiceInvokeTime(long time) {
        put(PreferenceKey.LAST_PHONE_DATA_AUTO_SAVED_SERVICE_INVOKE_TIME.toString(), time);
    }

    public long getLastPhoneDataAutoDeletedTime() {
        return getLong(PreferenceKey.LAST_PHONE_DATA_AUTO_DELETED_TIME.toString(), 0L);
    }

    public boolean isPreviousRoamingStatus() {
        return getBoolean(PreferenceKey.PREVIOUS_ROAMING_STATUS.toString(), false);
    }

    public String getLastDeviceSettings() {
        return getString(PreferenceKey.LAST_DEVICE_SETTINGS.toString(), null);
    }

    public long getLastGetCommonInfoCallTime() {
        return getLong(PreferenceKey.LAST_GET_COMMON_INFO_CALL_TIME.toString(),
                0L);
    }

    public boolean isAppPermissionSettingDialogShown() {
        return getBoolean(PreferenceKey.IS_APP_PERMISSION_SETTING_DIALOG_SHOWN.toString(),
                false);
    }

    public void markAppPermissionSettingDialogShown() {
        put(PreferenceKey.IS_APP_PERMISSION_SETTING_DIALOG_SHOWN.toString(), true);
    }

    public String getLocalMediaManagerImageVideoLastInfo() {
        return getString(PreferenceKey.LOCAL_MEDIA_MANAGER_IMAGE_VIDEO_LAST_INFO.toString(), null);
    }

    /**
     * A constant rather than a stored value; saveLoginInfo writes it into TUTORIAL_SHOWN_VERSION
     * when the same user logs in again.
     */
    public String getCurrentTutorialVersion() {
        return "3.5.0";
    }

    public String getMyPetName() {
        return getString(PreferenceKey.MY_PET_NAME.toString(), null);
    }

    public long getPetNameLastRefreshedTimeMillis() {
        return getLong(PreferenceKey.PET_NAME_LAST_REFRESHED_TIME_MILLIS.toString(), 0L);
    }

    public final List<String> getAutoUploadDisabledDirectories()
    {
        // Arrays.asList returns a fixed-size list, so callers get UnsupportedOperationException
        // from add or remove and must copy it before changing it.
        return Arrays.asList(CloudUtils.splitString(
                getString(PreferenceKey.AUTO_UPLOAD_DISABLED_DIRECTORY_LIST.toString(), ""), ","));
    }

    public final List<String> getAutoUploadDisabledAudioDirectories()
    {
        return Arrays.asList(CloudUtils.splitString(
                getString(PreferenceKey.AUTO_UPLOAD_DISABLED_AUDIO_DIRECTORY_LIST.toString(), ""), ","));
    }

    public long getLocalLastChangeLogId() {
        return getLong(PreferenceKey.LOCAL_LAST_CHANGE_LOG_ID.toString(), -1L);
    }

    public long getLastChangeLogIdOnFirstFullSync() {
        return getLong(PreferenceKey.LAST_CHANGE_LOG_ID_ON_FIRST_FULL_SYNC.toString(), -1L);
    }

    public ViewMode getFolderListType()
    {
        // Only a stored value equal to ViewMode.LIST.value maps to LIST; any other number,
        // including unknown ones, becomes GRID.
        int viewMode = getInt(PreferenceKey.FOLDER_LIST_TYPE.toString(),
                ViewMode.LIST.value);
        return viewMode == ViewMode.LIST.value ? ViewMode.LIST : ViewMode.GRID;
    }

    public SortField getFolderSortType()
    {
        // Matches the stored code against each SortField code in turn, and a code matching none of
        // them falls back to NAME just as the default does.
        String mode = getString(PreferenceKey.FOLDER_SORT_TYPE.toString(),
                SortField.NAME.code);
        if(SortField.DATE.code.equals(mode)) {
            return SortField.DATE;
        } else if(SortField.SIZE.code.equals(mode)) {
            return SortField.SIZE;
        } else if(SortField.TYPE.code.equals(mode)) {
            return SortField.TYPE;
        } else if(SortField.NAME.code.equals(mode)) {
            return SortField.NAME;
        } else {
            return SortField.NAME;
        }
    }

    public SortOrder getFolderOrderType()
    {
        // Compares against the literal 1 rather than an enum code: only a stored 1 yields DESC,
        // and every other value, including the ASC.code default, yields ASC.
        int mode = getInt(PreferenceKey.FOLDER_ORDER_TYPE.toString(),
                SortOrder.ASC.code);
        return mode != 1 ? SortOrder.ASC : SortOrder.DESC;
    }

    public boolean isAdvertisingMessageAcceptanceDialogShown() {
        return getBoolean(PreferenceKey.IS_ADVERTISING_MESSAGE_ACCEPTANCE_DIALOG_SHOWN.toString(),
                false);
    }

    public int getAdvertisingMessageAcceptanceEnabled() {
        return getInt(PreferenceKey.ADVERTISING_MESSAGE_ACCEPTANCE_ENABLED.toString(),
                0);
    }

    public int getStoryCardMessageAcceptanceEnabled() {
        return getInt(PreferenceKey.STORY_CARD_MESSAGE_ACCEPTANCE_ENABLED.toString(),
                0);
    }

    public int getStoryAutoSuggestionAcceptanceEnabled() {
        return getInt(PreferenceKey.STORY_AUTO_SUGGESTION_ACCEPTANCE_ENABLED.toString(),
                0);
    }

    /**
     * Stores the value first and then calls each listener on the calling thread with the new
     * value.
     */
    public void setStoryCardMessageAcceptanceEnabled(int storyCardMessageAcceptance) {
        put(PreferenceKey.STORY_CARD_MESSAGE_ACCEPTANCE_ENABLED.toString(),
                storyCardMessageAcceptance);

        for (FolderEventListener listener : listeners)
        {
            listener.onStoryCardMessageAcceptanceChanged(storyCardMessageAcceptance);
        }
    }

    public int getStoryTermsStatus() {
        return getInt(PreferenceKey.STORY_TERMS_STATUS.toString(), 0);
    }

    public long getStoryDiskId() {
        return getLong(PreferenceKey.STORY_DISK_ID.toString(), 0L);
    }

    public String getOverQuotaUserPolicy() {
        return getString(PreferenceKey.OVER_QUOTA_USER_POLICY.toString(), "");
    }

    /**
     * Returns six key/value pairs read straight from the store. Unset string entries come back as
     * null values, an unset time offset as 0L and an unset dialog flag as false.
     */
    @Override
    public ArrayList<Pair<String, Object>> getPreservedValues() {
        ArrayList<Pair<String, Object>> result = new ArrayList<>();

        result.add(new Pair<>(PreferenceKey.ENCRYPTION_KEY.toString(), getString(PreferenceKey.ENCRYPTION_KEY.toString(), null)));
        result.add(new Pair<>(PreferenceKey.UNIQUE_DEVICE_ID.toString(), getString(PreferenceKey.UNIQUE_DEVICE_ID.toString(), null)));
        result.add(new Pair<>(PreferenceKey.DEFAULT_MESSAGE_APP.toString(), getDefaultMessageApp()));
        result.add(new Pair<>(PreferenceKey.TIME_DIFF_FROM_SERVER.toString(), getLong(PreferenceKey.TIME_DIFF_FROM_SERVER.toString(), 0L)));
        result.add(new Pair<>(PreferenceKey.IS_APP_PERMISSION_SETTING_DIALOG_SHOWN.toString(), isAppPermissionSettingDialogShown()));
        result.add(new Pair<>(PreferenceKey.MY_PET_NAME.toString(), getMyPetName()));

        return result;
    }

    /**
     * Logout path: moves the current user id into PREVIOUS_USER_ID, writes -1 as the user id and
     * lowers NEED_RESET in one putAll. Then it broadcasts the refresh action so saveLoginInfo can
     * later tell whether the same user returned.
     */
    public void clearUserAuthState()
    {
        ArrayList<Pair<String, Object>> values = new ArrayList<>();

        // getUserId is evaluated while the list is built, before putAll overwrites USER_ID, so the
        // id that was logged in is the one saved. For example, user 42 logging out leaves
        // PREVIOUS_USER_ID at 42 and USER_ID at -1.
        values.add(new Pair<>(PreferenceKey.PREVIOUS_USER_ID.toString(), getUserId()));
        values.add(new Pair<>(PreferenceKey.USER_ID.toString(), -1L));
        values.add(new Pair<>(PreferenceKey.NEED_RESET.toString(), false));

        putAll(values);

        // setPackage limits delivery of this intent to receivers inside the app's own package.
        Intent intent = new Intent("com.skt.prod.cloud.REFRESH_USER_AUTH_STATE");
        intent.setPackage("com.skt.prod.cloud");
        CloudApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Stamps the local clock rather than getServerTimeMillis; the getter reads 0 until this runs.
     */
    public void updateNotifyInsufficientStorageSpaceTime()
    {
        put(PreferenceKey.NOTIFY_INSUFFICIENT_STORAGE_SPACE_TIME.toString(),
                System.currentTimeMillis());
    }

    public long getNotifyInsufficientStorageSpaceTime() {
        return getLong(PreferenceKey.NOTIFY_INSUFFICIENT_STORAGE_SPACE_TIME.toString(), 0L);
    }

    public boolean isLocalAutoLogin() {
        return getBoolean(PreferenceKey.IS_LOCAL_AUTO_LOGIN.toString(), false);
    }

    public String getDetailsOfDisk() {
        return getString(PreferenceKey.DETAILS_OF_DISK.toString(), "");
    }

    public long getLastUpdateDetailsOfDiskTime() {
        return getLong(PreferenceKey.LAST_UPDATE_DETAILS_OF_DISK_TIME.toString(), 0L);
    }

    public void setHiddenDeletionGuideShown(boolean isShown) {
        put(PreferenceKey.HIDDEN_DELETION_GUIDE_SHOWN.toString(), isShown);
    }

    public void setLastShouldVersionConfirmed(String version) {
        put(PreferenceKey.LAST_SHOULD_VERSION_CONFIRMED.toString(),
                version);
    }

    public void setUserCreatedTime(long timestamp) {
        put(PreferenceKey.USER_CREATED_TIME.toString(), timestamp);
    }

    public void setUniqueDeviceId(String deviceId) {
        // Written with commit, like the encryption key, and both values are also listed in
        // getPreservedValues.
        commit(PreferenceKey.UNIQUE_DEVICE_ID.toString(),
                deviceId);
    }

    public void setSegmentationRules(String rules) {
        put(PreferenceKey.SEGMENTATION_RULES.toString(),
                rules);
    }

    public void setEncryptionKey(String encryptionKey) {
        commit(PreferenceKey.ENCRYPTION_KEY.toString(),
                encryptionKey);
    }

    public void setStorageOptimizationCompleteTime(long timestamp) {
        put(PreferenceKey.STORAGE_OPTIMIZATION_COMPLETE_TIME.toString(), timestamp);
    }

    /**
     * The list is flattened to one comma-joined string by CloudUtils.joinNonNull and read back by
     * splitting on ','.
     */
    public void setAutoUploadDisabledDirectoryList(ArrayList<String> pathList) {
        commit(PreferenceKey.AUTO_UPLOAD_DISABLED_DIRECTORY_LIST.toString(),
                CloudUtils.joinNonNull(pathList, ","));
    }

    public void setAutoUploadDisabledAudioDirectoryList(ArrayList<String> pathList) {
        commit(PreferenceKey.AUTO_UPLOAD_DISABLED_AUDIO_DIRECTORY_LIST.toString(),
                CloudUtils.joinNonNull(pathList, ","));
    }

    public void setLatestVersion(String latestVersion) {
        put(PreferenceKey.LATEST_VERSION.toString(),
                latestVersion);
    }

    public void setMyPetName(String myPetName) {
        commit(PreferenceKey.MY_PET_NAME.toString(), myPetName);
    }

    /**
     * The result is DIRTY OR SYNC; DIRTY is then lowered and SYNC set to that result. With DIRTY
     * true and SYNC false, the call returns true and stores DIRTY false, SYNC true, so later calls
     * keep returning true until clearPhotoAutoSaveSync lowers SYNC. With both false, it returns
     * false and nothing changes.
     */
    public boolean consumePhotoAutoSaveDirty() {
        synchronized (lock) {
            boolean result = getBoolean(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), false)
                    | getBoolean(PreferenceKey.PHOTO_AUTO_SAVE_SYNC.toString(), false);
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), false));
            values.add(new Pair<>(PreferenceKey.PHOTO_AUTO_SAVE_SYNC.toString(), result));
            putAll(values);
            return result;
        }
    }

    /**
     * Same DIRTY-to-SYNC handover as the photo version, applied to the video keys and reset by
     * clearVideoAutoSaveSync.
     */
    public boolean consumeVideoAutoSaveDirty() {
        synchronized (lock) {
            boolean result = getBoolean(PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), false)
                    | getBoolean(PreferenceKey.VIDEO_AUTO_SAVE_SYNC.toString(), false);
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), false));
            values.add(new Pair<>(PreferenceKey.VIDEO_AUTO_SAVE_SYNC.toString(), result));
            putAll(values);
            return result;
        }
    }

    /**
     * Audio keys, which setMusicAutoSave raises, reset by clearAudioAutoSaveSync.
     */
    public boolean consumeAudioAutoSaveDirty() {
        synchronized (lock) {
            boolean result = getBoolean(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), false)
                    | getBoolean(PreferenceKey.AUDIO_AUTO_SAVE_SYNC.toString(), false);
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), false));
            values.add(new Pair<>(PreferenceKey.AUDIO_AUTO_SAVE_SYNC.toString(), result));
            putAll(values);
            return result;
        }
    }

    /**
     * Voice keys, which setVoiceRecAutoSave raises, reset by clearVoiceAutoSaveSync.
     */
    public boolean consumeVoiceAutoSaveDirty() {
        synchronized (lock) {
            boolean result = getBoolean(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), false)
                    | getBoolean(PreferenceKey.VOICE_AUTO_SAVE_SYNC.toString(), false);
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), false));
            values.add(new Pair<>(PreferenceKey.VOICE_AUTO_SAVE_SYNC.toString(), result));
            putAll(values);
            return result;
        }
    }

    /**
     * Document keys, which setDocumentAutoSave and markDocumentAutoSaveDirty raise, reset by
     * clearDocumentAutoSaveSync.
     */
    public boolean consumeDocumentAutoSaveDirty() {
        synchronized (lock) {
            boolean result = getBoolean(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), false)
                    | getBoolean(PreferenceKey.DOCUMENT_AUTO_SAVE_SYNC.toString(), false);
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), false));
            values.add(new Pair<>(PreferenceKey.DOCUMENT_AUTO_SAVE_SYNC.toString(), result));
            putAll(values);
            return result;
        }
    }

    public void setLocalMediaManagerCurrentDocumentMediaLastInfo(String info){
        commit(PreferenceKey.LOCAL_MEDIA_MANAGER_CURRENT_DOCUMENT_MEDIA_LAST_INFO.toString(), info);
    }

    public String getLocalMediaManagerCurrentDocumentMediaLastInfo(){
        return getString(PreferenceKey.LOCAL_MEDIA_MANAGER_CURRENT_DOCUMENT_MEDIA_LAST_INFO.toString(), null);
    }

    public void setLocalMediaManagerImageVideoLastInfo(String info){
        commit(PreferenceKey.LOCAL_MEDIA_MANAGER_IMAGE_VIDEO_LAST_INFO.toString(), info);
    }

    /**
     * Type 1 stores the current time as the document start time, and any other type stores 0. Both
     * branches raise DOCUMENT_AUTO_SAVE_DIRTY, so the next consumeDocumentAutoSaveDirty reports a
     * change. No listener is called.
     */
    public void setDocumentAutoSaveStartType(int startType) {
        synchronized (lock) {
            if (startType == 1) {
                ArrayList<Pair<String, Object>> values = new ArrayList<>();

                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            } else {
                ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();

                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), 0L));
                values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            }
        }
    }

    /**
     * Login path. It reads PREVIOUS_USER_ID, builds the new account values, and, when that id
     * equals userId, also copies the current backup settings into the same list. It then calls
     * super.clear(), broadcasts, writes the list back with putAll, and for a returning user starts
     * a FolderSyncTask thread before broadcasting again.
     */
    public void saveLoginInfo(long userId, long deviceId, long diskId,
            long rootFolderId, String ssoLoginId, String authKey, boolean isUsimMode)
    {
        ArrayList<Pair<String, Object>> values = new ArrayList<>();
        // Reads -1 when clearUserAuthState never ran, so a first login takes the new-user path
        // unless userId is itself -1.
        long lastUserId = getLong(PreferenceKey.PREVIOUS_USER_ID.toString(), -1L);

            values.add(new Pair<>(PreferenceKey.USER_ID.toString(), userId));
            values.add(new Pair<>(PreferenceKey.DEVICE_ID.toString(), deviceId));
            values.add(new Pair<>(PreferenceKey.DISK_ID.toString(), diskId));
            values.add(new Pair<>(PreferenceKey.ROOT_FOLDER_ID.toString(),
                    rootFolderId));
            values.add(new Pair<>(PreferenceKey.SSO_LOGIN_ID.toString(),
                    ssoLoginId));
            values.add(new Pair<>(PreferenceKey.AUTH_KEY.toString(), authKey));
            values.add(new Pair<>(PreferenceKey.IS_LOCAL_AUTO_LOGIN.toString(), isUsimMode));

        // A returning user keeps start times, start types, excluded directory lists, phone-data
        // hour and types, the network flag and the story disk. The six auto-save switches, though,
        // are written as false. For example, after logout of 42 and login of 42,
        // PHOTO_AUTO_SAVE_START_TIME keeps its value while PHOTO_AUTO_SAVE becomes false; a login
        // as 43 keeps neither.
        if (lastUserId == userId)
        {
            // 같은 사용자가 다시 로그인한 경우 기존 백업 설정 값을 유지한다.
            values.add(new Pair<>(PreferenceKey.TUTORIAL_SHOWN_VERSION.toString(), getCurrentTutorialVersion()));

            values.add(new Pair<>(PreferenceKey.AUTO_SAVE_ON_3G_LTE.toString(), isAutoSaveOn3gLte()));

            // photo
            values.add(new Pair<>(PreferenceKey.PHOTO_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), getPhotoAutoSaveStartTime()));

            // video
            values.add(new Pair<>(PreferenceKey.VIDEO_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), getVideoAutoSaveStartTime()));

            // photo & video
            values.add(new Pair<>(PreferenceKey.PHOTO_VIDEO_AUTO_SAVE_START_TYPE.toString(), getPhotoVideoAutoSaveStartType()));
            values.add(new Pair<>(PreferenceKey.PHOTO_VIDEO_AUTO_CATEGORIZATION.toString(), isPhotoVideoAutoCategorization()));

            values.add(new Pair<>(PreferenceKey.LOCAL_MEDIA_MANAGER_IMAGE_VIDEO_LAST_INFO.toString(), getLocalMediaManagerImageVideoLastInfo()));
            values.add(new Pair<>(PreferenceKey.AUTO_UPLOAD_DISABLED_DIRECTORY_LIST.toString(),
                    getString(PreferenceKey.AUTO_UPLOAD_DISABLED_DIRECTORY_LIST.toString(), "")));

            // audio
            values.add(new Pair<>(PreferenceKey.MUSIC_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), getMusicAutoSaveStartTime()));

            // voice
            values.add(new Pair<>(PreferenceKey.VOICE_REC_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(), getVoiceAutoSaveStartTime()));

            // audio & voice
            values.add(new Pair<>(PreferenceKey.MUSIC_VOICE_AUTO_SAVE_START_TYPE.toString(), getMusicVoiceAutoSaveStartType()));

            values.add(new Pair<>(PreferenceKey.AUTO_UPLOAD_DISABLED_AUDIO_DIRECTORY_LIST.toString(),
                    getString(PreferenceKey.AUTO_UPLOAD_DISABLED_AUDIO_DIRECTORY_LIST.toString(), "")));

            // document
            values.add(new Pair<>(PreferenceKey.DOCUMENT_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TYPE.toString(), getDocumentAutoSaveStartType()));
            values.add(new Pair<>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), getDocumentAutoSaveStartTime()));

            values.add(new Pair<>(PreferenceKey.LOCAL_MEDIA_MANAGER_CURRENT_DOCUMENT_MEDIA_LAST_INFO.toString(), getLocalMediaManagerCurrentDocumentMediaLastInfo()));

            // phone data
            values.add(new Pair<>(PreferenceKey.PHONE_DATA_AUTO_SAVE.toString(), false));
            values.add(new Pair<>(PreferenceKey.LAST_TRY_PHONE_DATA_AUTO_SAVED_TIME.toString(), getLastTryPhoneDataAutoSavedTime()));
            values.add(new Pair<>(PreferenceKey.PHONE_DATA_AUTO_SAVE_ON_3G_LTE.toString(), isPhoneDataAutoSaveOn3gLte()));
            values.add(new Pair<>(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_TYPES.toString(), getPhoneDataAutoSaveHopeTypes()));
            values.add(new Pair<>(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_HOUR.toString(), getPhoneDataAutoSaveHopeHour()));

            values.add(new Pair<>(PreferenceKey.PHOTO_VIDEO_AUTO_DELETE_NOTIFICATION_ENABLED.toString(), isPhotoVideoAutoDeleteNotificationEnabled()));

            values.add(new Pair<>(PreferenceKey.CAMERA_POPUP_BANNER.toString(), isCameraPopupBanner()));

            // story disk
            values.add(new Pair<>(PreferenceKey.STORY_DISK_ID.toString(), getStoryDiskId()));

            // story popup
            values.add(
                    new Pair<>(
                            PreferenceKey.STORY_AUTO_SUGGESTION_POPUP_SHOWN.toString(),
                            getBoolean(PreferenceKey.STORY_AUTO_SUGGESTION_POPUP_SHOWN.toString(), false))
            );
        }

        // Every carried-over value was already read into the list above, so the list holds the
        // pre-clear settings that putAll writes back below.
        super.clear();

        // This first broadcast goes out after the clear but before putAll, while the second one,
        // sent at the end, follows the write-back of the login values.
        Intent intent = new Intent("com.skt.prod.cloud.REFRESH_USER_AUTH_STATE");
        intent.setPackage("com.skt.prod.cloud");
        CloudApplication.getInstance().sendBroadcast(intent);

        putAll(values);

        // Started only for a returning user, and on a new thread, so login does not wait for the
        // folder sync to finish.
        if (lastUserId == userId) {
            new Thread(new FolderSyncTask(this)).start();
        }

        // Sent through AppContext.context, which must be a BaseCloudApplication for the cast to
        // succeed.
        Intent i = new Intent("com.skt.prod.cloud.REFRESH_USER_AUTH_STATE");
        i.setPackage("com.skt.prod.cloud");
        ((BaseCloudApplication) AppContext.context).sendBroadcast(i);
    }

    /**
     * Each null argument is skipped, so its stored value and update time stay as they were. When
     * all three are null, putAll receives an empty list.
     */
    public void saveTokens(String aomToken, String gcmRegistrationId,
            String version)
    {
        ArrayList<Pair<String, Object>> values = new ArrayList<>();

        if (aomToken != null)
        {
            values.add(new Pair<>(PreferenceKey.AOM_TOKEN.toString(), aomToken));
            values.add(new Pair<>(PreferenceKey.AOM_TOKEN_UPDATE_TIME.toString(), System.currentTimeMillis()));
        }

        if (gcmRegistrationId != null)
        {
            values.add(new Pair<>(PreferenceKey.GCM_REGISTRATION_ID.toString(),
                    gcmRegistrationId));
            values.add(new Pair<>(PreferenceKey.GCM_REGISTRATION_ID_UPDATE_TIME
                    .toString(), System.currentTimeMillis()));
        }

        if (version != null)
        {
            values.add(new Pair<>(PreferenceKey.CLIENT_VERSION.toString(),
                    version));
        }

        putAll(values);
    }

    /**
     * Null arguments are skipped and keep their stored markers, so a caller can update any subset
     * of the three in one putAll.
     */
    public void saveMarkers(Long nextMarkerStart, Long fullSyncLastChangeLogId,
                     Long localLastChangeLogId)
    {
        ArrayList<Pair<String, Object>> values = new ArrayList<>();
        if(nextMarkerStart != null) {
            values.add(new Pair<>(PreferenceKey.NEXT_MARKER_START.toString(),
                    nextMarkerStart));
        }
        if(fullSyncLastChangeLogId != null) {
            values.add(new Pair<>(PreferenceKey.LAST_CHANGE_LOG_ID_ON_FIRST_FULL_SYNC
                    .toString(), fullSyncLastChangeLogId));
        }
        if(localLastChangeLogId != null) {
            values.add(new Pair<>(PreferenceKey.LOCAL_LAST_CHANGE_LOG_ID.toString(),
                    localLastChangeLogId));
        }

        putAll(values);
    }

    /**
     * The token is committed first. The expiry is then parsed from ISO 8601 text, replaced by now
     * plus 30 minutes when that text is empty, unparseable or already past, and committed.
     */
    public void setAccessToken(String accessToken, String expireTime)
    {
        commit(PreferenceKey.ACCESS_TOKEN.toString(),
                accessToken);
        long expireTimeMillis = 0L;

        // When parseIso8601 returns null, expireTimeMillis stays 0, which also fails the following
        // past-time check and leads to the 30-minute default.
        if (!ValidatorUtil.isEmpty(expireTime))
        {
            Date expireDate = DateTimeUtils.parseIso8601(expireTime);
            if(expireDate != null) {
                expireTimeMillis = expireDate.getTime();
            }

            // 만료 시간이 입력되었으나, 이미 만료된 시간인 경우 0 으로 처리한다.
            if (expireTimeMillis < DateTimeUtils.nowMillis())
            {
                expireTimeMillis = 0;
            }
        }

        // 1000 * 60 * 30 = 1,800,000 ms, so a token with no usable expiry is treated as valid for
        // 30 minutes from now.
        if (expireTimeMillis == 0)
        {
            // 30분 뒤에 만료.
            expireTimeMillis = DateTimeUtils.nowMillis() + 1000 * 60 * 30;
        }

        commit(PreferenceKey.ACCESS_TOKEN_EXPIRE_TIME.toString(), expireTimeMillis);
    }

    /**
     * Writes the single key through putAll with a one-pair list rather than through put.
     */
    public void setAuthKey(String authKey) {
        ArrayList<Pair<String, Object>> values = new ArrayList<>();
        values.add(new Pair<>(PreferenceKey.AUTH_KEY.toString(), authKey));
        putAll(values);
    }

    public void setDefaultMessageApp(String packageName) {
        put(PreferenceKey.DEFAULT_MESSAGE_APP.toString(), packageName);
    }

    public void setLastMainTabPosition(int position) {
        put(PreferenceKey.LAST_MAIN_TAB_POSITION.toString(), position);
    }

    public void touchAomTokenUpdateTime() {
        commit(PreferenceKey.AOM_TOKEN_UPDATE_TIME.toString(),
                System.currentTimeMillis());
    }

    /**
     * Two separate puts. getNeedResetInfo returns both values as one Pair, and clearUserAuthState
     * lowers the flag but leaves the message.
     */
    public void setNeedResetWithMessage(String message) {
        put(PreferenceKey.NEED_RESET.toString(), true);
        put(PreferenceKey.NEED_RESET_MESSAGE.toString(), message);
    }

    public void setGcmRegistrationRetryInterval(long interval) {
        commit(PreferenceKey.GCM_REGISTRATION_RETRY_INTERVAL.toString(), interval);
    }

    public void setMdnVerifiedStatus(int status) {
        put(PreferenceKey.MDN_VERIFIED_STATUS.toString(), status);
    }

    public void setPreviousRoamingStatus(boolean previousRoamingStatus) {
        put(PreferenceKey.PREVIOUS_ROAMING_STATUS.toString(), previousRoamingStatus);
    }

    public void setUploadPausedNotificationTimeForDiskOverCapacity(long timestamp) {
        put(PreferenceKey.UPLOAD_PAUSED_NOTIFICATION_TIME_FOR_DISK_OVER_CAPACITY.toString(), timestamp);
    }

    public void updateGcmRegistrationIdUpdateTime() {
        commit(PreferenceKey.GCM_REGISTRATION_ID_UPDATE_TIME.toString(), DateTimeUtils.nowMillis());
    }

    public void setLastUpdateDetailsOfDiskTime(long time)
    {
        commit(PreferenceKey.LAST_UPDATE_DETAILS_OF_DISK_TIME.toString(), time);
    }

    public long getGcmRegistrationRetryInterval() {
        // Unset reads as 30 * 1000 = 30,000 ms, that is 30 seconds.
        return getLong(PreferenceKey.GCM_REGISTRATION_RETRY_INTERVAL.toString(), 30*1000L);
    }

    public long getLastGcmRegistrationIdUpdateTime() {
        return getLong(PreferenceKey.GCM_REGISTRATION_ID_UPDATE_TIME.toString(), 0L);
    }

    public String getLastAutoUploadSucceededServerTime() {
        return getString(PreferenceKey.LAST_AUTO_UPLOAD_SUCCEEDED_SERVER_TIME.toString(), null);
    }

    public void setLastGetCommonInfoCallTime(long timestamp) {
        put(PreferenceKey.LAST_GET_COMMON_INFO_CALL_TIME.toString(),
                timestamp);
    }

    public void setLastUpdateYmdt(String lastModifiedYmdt)
    {
        put(PreferenceKey.LAST_UPDATE_YMDT.toString(),
                lastModifiedYmdt);
    }

    public void setLastNoticeCheckYmdt(String checkYmdt) {
        put(PreferenceKey.LAST_NOTICE_CHECK_YMDT.toString(), checkYmdt);
    }

    /**
     * The value is stored before the listeners run, so a listener reading isAutoSaveOn3gLte sees
     * the new setting.
     */
    public void setAutoSaveOn3gLte(boolean isAutoSaveOn3gLte) {
        put(PreferenceKey.AUTO_SAVE_ON_3G_LTE.toString(), isAutoSaveOn3gLte);

        for (FolderEventListener listener : listeners)
        {
            listener.onAutoSaveOn3gLteChanged(isAutoSaveOn3gLte);
        }
    }

    public int getExceptionLogLastCount() {
        return getInt(PreferenceKey.EXCEPTION_LOG_LAST_COUNT.toString(), 0);
    }

    public long getExceptionLogLastTime() {
        return getLong(PreferenceKey.EXCEPTION_LOG_LAST_TIME.toString(), 0L);
    }

    public void setExceptionLogLastCount(int count) {
        put(PreferenceKey.EXCEPTION_LOG_LAST_COUNT.toString(), count);
    }

    public void setExceptionLogLastTime(long time) {
        put(PreferenceKey.EXCEPTION_LOG_LAST_TIME.toString(), time);
    }

    /**
     * A null argument writes nothing and notifies no one. A non-null value is stored and then
     * passed unboxed to each listener.
     */
    public void setPhotoVideoAutoCategorization(Boolean isPhotoVideoAutoCategorization)
    {
        if (isPhotoVideoAutoCategorization != null)
        {
            put(PreferenceKey.PHOTO_VIDEO_AUTO_CATEGORIZATION.toString(),
                    isPhotoVideoAutoCategorization);
        }

        if (isPhotoVideoAutoCategorization != null)
        {
            for (FolderEventListener listener : listeners)
            {
                listener.onPhotoVideoAutoCategorizationChanged(isPhotoVideoAutoCategorization.booleanValue());
            }
        }
    }

    /**
     * Stores the enum's code string, which getFolderSortType matches back to a constant; a null
     * sortType throws NullPointerException when its code is read.
     */
    public void setFolderSortType(SortField sortType) {
        put(PreferenceKey.FOLDER_SORT_TYPE.toString(), sortType.code);
    }

    public void setFolderOrderType(SortOrder orderType) {
        put(PreferenceKey.FOLDER_ORDER_TYPE.toString(), orderType.code);
    }

    public void setAdvertisingMessageAcceptanceDialogShown(boolean isDialogShown) {
        put(PreferenceKey.IS_ADVERTISING_MESSAGE_ACCEPTANCE_DIALOG_SHOWN.toString(), isDialogShown);
    }

    /**
     * Stores the time and then calls each listener's
     * onLastPhoneDataBackupSucceededServerTimeChanged on the main thread.
     */
    public void setLastPhoneDataBackupSucceededServerTime(String isoTime)
    {
        put(PreferenceKey.LAST_PHONE_DATA_BACKUP_SUCCEEDED_SERVER_TIME.toString(), isoTime);
        // On the main thread the listeners run right away. From any other thread the loop is
        // posted through the application's main handler and runs later.
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            for (BackupEventListener listener : (CopyOnWriteArrayList<BackupEventListener>) (CopyOnWriteArrayList) listeners)
            {
                listener.onLastPhoneDataBackupSucceededServerTimeChanged(isoTime);
            }
        } else
        {
            // isoTime is captured by the Runnable. The posted loop reads the listener list when it
            // runs, not when it was posted.
            CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Object listener : listeners)
                    {
                        ((BackupEventListener) listener).onLastPhoneDataBackupSucceededServerTimeChanged(isoTime);
                    }
                }
            });
        }
    }

    /**
     * Unlike the phone data variant, these listeners are called on whatever thread calls this
     * method.
     */
    public void setLastAutoUploadSucceededServerTime(String isoTime)
    {
        put(PreferenceKey.LAST_AUTO_UPLOAD_SUCCEEDED_SERVER_TIME.toString(), isoTime);

        for (FolderEventListener listener : listeners)
        {
            listener.onLastAutoUploadSucceededServerTimeChanged(isoTime);
        }
    }

    public void setAdvertisingMessageAcceptanceEnabled(int enabled)
    {
        put(PreferenceKey.ADVERTISING_MESSAGE_ACCEPTANCE_ENABLED.toString(),
                enabled);

        for (FolderEventListener listener : listeners)
        {
            listener.onAdvertisingMessageAcceptanceChanged(enabled);
        }
    }

    /**
     * Stores the switch, a start time that depends on the photo/video start type, and a raised
     * PHOTO_AUTO_SAVE_DIRTY in one putAll under the lock. Only after releasing the lock does it
     * notify the listeners.
     */
    public void setPhotoAutoSave(boolean checked)
    {
        synchronized (lock)
        {
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.PHOTO_AUTO_SAVE.toString(), checked));
            // Start type 2 stores 0, and any other type stores the current time. With the default
            // type 2, enabling photo auto-save therefore stores a start time of 0.
            if (getPhotoVideoAutoSaveStartType() == 2)
            {
                values.add(new Pair<String, Object>(
                        PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), 0L));
            } else
            {
                values.add(new Pair<String, Object>(
                        PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
            }

            values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), true));

            putAll(values);
        }
        // Listeners are called after the lock is released, so a callback that calls back into a
        // locked method here does not hold the monitor across the notification.
        for (FolderEventListener listener : listeners) {
            listener.onPhotoAutoSaveChanged(checked);
        }
    }

    /**
     * Type 1 gives photo and video the current time as start, and any other type gives both 0.
     * Both branches raise both DIRTY flags, and no listener is called.
     */
    public void setPhotoVideoAutoSaveStartType(int startType) {
        synchronized (lock) {
            if (startType == 1) {
                ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();

                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_VIDEO_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                values.add(new Pair<String, Object>(PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), true));
                values.add(new Pair<String, Object>(PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            } else {
                ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();

                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_VIDEO_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_START_TIME.toString(), 0L));
                values.add(new Pair<String, Object>(PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), 0L));
                values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), true));
                values.add(new Pair<String, Object>(PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            }
        }
    }

    /**
     * Lowers only SYNC; a DIRTY flag raised meanwhile is still picked up by the next
     * consumePhotoAutoSaveDirty.
     */
    public void clearPhotoAutoSaveSync() {
        synchronized (lock) {
            commit(PreferenceKey.PHOTO_AUTO_SAVE_SYNC.toString(), false);
        }
    }

    /**
     * Each value is committed only when it differs from the stored one, and listeners are called
     * once if either changed. For example, stored 100/40 and new 100/50 commits only the usage and
     * notifies once with (100, 50); new 100/40 commits nothing and notifies no one.
     */
    public void setDiskCapacityAndUsage(long diskCapacity, long diskUsage)
    {
        boolean isChanged = false;
        if (getDiskCapacity() != diskCapacity)
        {
            commit(PreferenceKey.DISK_CAPACITY.toString(),
                    diskCapacity);
            isChanged = true;
        }
        if (getDiskUsage() != diskUsage)
        {
            commit(PreferenceKey.DISK_USAGE.toString(),
                    diskUsage);
            isChanged = true;
        }

        if(isChanged) {
            for (FolderEventListener listener : listeners)
            {
                listener.onDiskCapacityAndUsageChanged(diskCapacity, diskUsage);
            }
        }

    }

    public void setStoryTermsStatus(int storyTermsStatus) {
        put(PreferenceKey.STORY_TERMS_STATUS.toString(), storyTermsStatus);
    }

    public void setSecondStepVerificationEnabled(boolean isEnabled) {
        put(PreferenceKey.SECOND_STEP_VERIFICATION_ENABLED.toString(), isEnabled);
    }

    /**
     * Stores the password and passes the same string, possibly null, to every listener.
     */
    public void setSecondStepVerificationPassword(String password) {
        put(PreferenceKey.SECOND_STEP_VERIFICATION_PASSWORD.toString(),
                password);

        for (FolderEventListener listener : listeners) {
            listener.onSecondStepVerificationPasswordChanged(password);
        }
    }

    public void setSecondStepVerificationPasswordEnabled(boolean isEnabled) {
        put(PreferenceKey.SECOND_STEP_VERIFICATION_PASSWORD_ENABLED.toString(),
                isEnabled);

        for (FolderEventListener listener : listeners) {
            listener.onSecondStepVerificationPasswordEnabledChanged(isEnabled);
        }
    }

    public void setPhoneDataAlarmTime(long pushTime)
    {
        put(PreferenceKey.PHONE_DATA_ALARM_TIME.toString(),
                pushTime);
    }

    public void setStoryAutoSuggestionAcceptanceEnabled(int enabled)
    {
        put(PreferenceKey.STORY_AUTO_SUGGESTION_ACCEPTANCE_ENABLED.toString(),
                enabled);

        for (FolderEventListener listener : listeners)
        {
            listener.onStoryAutoSuggestionAcceptanceChanged(enabled);
        }
    }

    public void setPhoneDataAutoSaveOn3gLte(boolean checked) {
        put(PreferenceKey.PHONE_DATA_AUTO_SAVE_ON_3G_LTE.toString(),
                checked);

        CloudAuthManager cam = (CloudAuthManager) CloudApplication.getInstance().getAppComponent().getAuthManager();
        if (cam.hasUserNo())
        {
            cam.isResetting();
        }

        // The list is cast to BackupEventListener, so each listener in it must implement that
        // interface or the loop throws ClassCastException.
        for (BackupEventListener listener : (CopyOnWriteArrayList<BackupEventListener>) (CopyOnWriteArrayList) listeners) {
            listener.onPhoneDataAutoSaveOn3gLteChanged(checked);
        }
    }

    public void setLastDeviceSettings(String lastDeviceSettings)
    {
        put(PreferenceKey.LAST_DEVICE_SETTINGS.toString(),
                lastDeviceSettings);
    }

    public void setLastPhoneDataAutoDeletedTime(long time)
    {
        put(PreferenceKey.LAST_PHONE_DATA_AUTO_DELETED_TIME.toString(), time);
    }

    /**
     * After storing and notifying, enabling schedules the auto-upload alarm. Disabling cancels
     * that alarm along with the phone data upload and auto-backup workers.
     */
    public void setPhoneDataAutoSave(boolean checked)
    {
        put(PreferenceKey.PHONE_DATA_AUTO_SAVE.toString(),
                checked);
        for (FolderEventListener listener : listeners)
        {
            listener.onPhoneDataAutoSaveChanged(checked);
        }

        if (checked)
        {
            AutoUploadAlarm.Companion.scheduleAutoUpload();
        } else
        {
            AutoUploadAlarm.Companion.cancelAutoUpload();
            PhoneDataUploadWorker.Companion.cancelUpload();
            PhoneDataAutoBackupWorker.Companion.cancelBackup();
        }
    }

    public void setPhoneDataAutoSaveHopeTypes(int type) {
        put(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_TYPES.toString(),
                type);
    }

    public void setPhoneDataAutoSaveHopeHour(int hour) {
        put(PreferenceKey.PHONE_DATA_AUTO_SAVE_HOPE_HOUR.toString(), hour);
    }

    /**
     * Same steps as setPhotoAutoSave for the video keys: the photo/video start type picks the
     * start time, VIDEO_AUTO_SAVE_DIRTY is raised, and listeners are called outside the lock.
     */
    public void setVideoAutoSave(boolean checked)
    {
        synchronized (lock)
        {
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<>(PreferenceKey.VIDEO_AUTO_SAVE.toString(), checked));
            if (getPhotoVideoAutoSaveStartType() == 2)
            {
                values.add(new Pair<String, Object>(
                        PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), 0L));
            } else
            {
                values.add(new Pair<String, Object>(
                        PreferenceKey.VIDEO_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
            }
            values.add(new Pair<String, Object>(
                    PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), true));

            putAll(values);
        }
        for (FolderEventListener listener : listeners)
        {
            listener.onVideoAutoSaveChanged(checked);
        }
    }

    /**
     * The ViewMode's value is stored and read back by getFolderListType, where any value other
     * than LIST's becomes GRID.
     */
    public void setFolderListType(ViewMode viewMode)
    {
        put(PreferenceKey.FOLDER_LIST_TYPE.toString(), viewMode.value);
        for (FolderEventListener listener : listeners) {
            listener.onFolderListTypeChanged(viewMode);
        }
    }

    public boolean isHiddenFolderViewShown() {
        return getBoolean(PreferenceKey.HIDDEN_FOLDER_VIEW_SHOWN.toString(), false);
    }

    /**
     * Like the other clear*AutoSaveSync methods, this lowers only SYNC, under the lock, leaving
     * DIRTY for the next consume.
     */
    public void clearDocumentAutoSaveSync()
    {
        synchronized (lock)
        {
            commit(PreferenceKey.DOCUMENT_AUTO_SAVE_SYNC.toString(), false);
        }
    }

    public void clearAudioAutoSaveSync()
    {
        synchronized (lock)
        {
            commit(PreferenceKey.AUDIO_AUTO_SAVE_SYNC.toString(), false);
        }
    }

    public void clearVoiceAutoSaveSync() {
        synchronized (lock) {
            commit(PreferenceKey.VOICE_AUTO_SAVE_SYNC.toString(), false);
        }
    }

    public void clearVideoAutoSaveSync() {
        synchronized (lock) {
            commit(PreferenceKey.VIDEO_AUTO_SAVE_SYNC.toString(), false);
        }
    }

    /**
     * The start time is written only when checked is true. Turning document auto-save off keeps
     * the stored start time but still raises DOCUMENT_AUTO_SAVE_DIRTY.
     */
    public void setDocumentAutoSave(boolean checked)
    {
        synchronized (lock) {
            ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();
            values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE.toString(), checked));
            if (checked)
            {
                if (getDocumentAutoSaveStartType() == 2)
                {
                    values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), 0L));
                } else
                {
                    values.add(new Pair<String, Object>(
                            PreferenceKey.DOCUMENT_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                }
            }
            values.add(new Pair<String, Object>(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), true));
            putAll(values);
        }
        for (FolderEventListener listener : listeners) {
            listener.onDocumentAutoSaveChanged(checked);
        }
    }

    /**
     * The flag is stored before updateSchedule is called.
     */
    public void setPhotoVideoAutoDeleteNotificationEnabled(boolean enabled) {
        put(PreferenceKey.PHOTO_VIDEO_AUTO_DELETE_NOTIFICATION_ENABLED.toString(), enabled);

        PhoneAutoDeleteManager.getInstance().updateSchedule();
    }

    /**
     * Type 1 gives music and voice the current time as start, and any other type gives both 0. It
     * raises the AUDIO and VOICE DIRTY flags, and no listener is called.
     */
    public void setMusicVoiceAutoSaveStartType(int startType)
    {
        synchronized (lock) {
            if (startType == 1) {
                ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();

                values.add(new Pair<String, Object>(PreferenceKey.MUSIC_VOICE_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
                values.add(new Pair<String, Object>(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), true));
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            } else {
                ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();

                values.add(new Pair<String, Object>(PreferenceKey.MUSIC_VOICE_AUTO_SAVE_START_TYPE.toString(), startType));
                values.add(new Pair<String, Object>(PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), 0L));
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(), 0L));
                values.add(new Pair<String, Object>(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), true));
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), true));

                putAll(values);
            }
        }
    }

    /**
     * Music start time follows the music/voice start type (2 stores 0), and the AUDIO DIRTY key is
     * raised rather than a MUSIC one.
     */
    public void setMusicAutoSave(boolean checked)
    {
        synchronized (lock) {
            ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();
            values.add(new Pair<String, Object>(PreferenceKey.MUSIC_AUTO_SAVE.toString(), checked));
            if (getMusicVoiceAutoSaveStartType() == 2)
            {
                values.add(new Pair<String, Object>(PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), 0L));
            } else
            {
                values.add(new Pair<String, Object>(
                        PreferenceKey.MUSIC_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
            }
            values.add(new Pair<String, Object>(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), true));

            putAll(values);
        }
        for (FolderEventListener listener : listeners) {
            listener.onMusicAutoSaveChanged(checked);
        }
    }

    /**
     * Voice start time follows the music/voice start type, with 2 storing 0, and
     * VOICE_AUTO_SAVE_DIRTY is raised before listeners are called outside the lock.
     */
    public void setVoiceRecAutoSave(boolean checked)
    {
        synchronized (lock) {
            ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();
            values.add(new Pair<String, Object>(PreferenceKey.VOICE_REC_AUTO_SAVE.toString(), checked));
            if (getMusicVoiceAutoSaveStartType() == 2)
            {
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(), 0L));
            } else
            {
                values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_START_TIME.toString(), System.currentTimeMillis()));
            }
            values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), true));
            putAll(values);
        }
        for (FolderEventListener listener : listeners)
        {
            listener.onVoiceRecAutoSaveChanged(checked);
        }
    }

    /**
     * The flag reads false and the message null when neither was set.
     */
    public Pair<Boolean, String> getNeedResetInfo()
    {
        boolean needReset = getBoolean(PreferenceKey.NEED_RESET.toString(), false);
        String value = getString(PreferenceKey.NEED_RESET_MESSAGE.toString(), null);

        return new Pair<>(needReset, value);
    }

    /**
     * Raises both flags in one putAll without touching switches or start times, so the next
     * consume for each category returns true.
     */
    public void markPhotoAndVideoAutoSaveDirty()
    {
        synchronized (lock)
        {
            ArrayList<Pair<String, Object>> values = new ArrayList<>();
            values.add(new Pair<String, Object>(PreferenceKey.PHOTO_AUTO_SAVE_DIRTY.toString(), true));
            values.add(new Pair<String, Object>(PreferenceKey.VIDEO_AUTO_SAVE_DIRTY.toString(), true));

            putAll(values);
        }
    }

    public void markAudioAndVoiceAutoSaveDirty() {
        synchronized (lock)
        {
            ArrayList<Pair<String, Object>> values = new ArrayList<Pair<String, Object>>();
            values.add(new Pair<String, Object>(PreferenceKey.AUDIO_AUTO_SAVE_DIRTY.toString(), true));
            values.add(new Pair<String, Object>(PreferenceKey.VOICE_AUTO_SAVE_DIRTY.toString(), true));

            putAll(values);
        }
    }

    /**
     * A single commit under the lock, so it cannot fall between the read and write of
     * consumeDocumentAutoSaveDirty.
     */
    public void markDocumentAutoSaveDirty() {
        synchronized (lock)
        {
            commit(PreferenceKey.DOCUMENT_AUTO_SAVE_DIRTY.toString(), true);
        }
    }

    public boolean isSecondStepVerificationEnabled() {
        return getBoolean(PreferenceKey.SECOND_STEP_VERIFICATION_ENABLED.toString(), false);
    }

    // 아래 항목들은 현재 항상 false 를 반환한다.
    public boolean isDocumentAutoSaveOn3gLte() {
        return false;
    }

    public boolean isMusicVoiceAutoSaveOn3gLte() {
        return false;
    }

    public boolean isPhotoVideoAutoSaveOn3gLte() {
        return false;
    }

    public boolean isDebugUseOnlyGcmPush() {
        return false;
    }

    public boolean isRlcLogCollect() {
        return false;
    }

    public boolean isGalleryUploadStatusChecked() {
        return false;
    }

    public boolean isNotificationEnabledForRemainingUploadableSpace() {
        return false;
    }

    /** After a login: the listeners learn the auto-save switches that saveLoginInfo wrote. */
    public void notifyLoginChanged() {
        // Every listener receives all six callbacks in this fixed order, with each switch read
        // afresh from the store for each listener.
        for (FolderEventListener listener : listeners) {
            listener.onPhotoAutoSaveChanged(getBoolean(PreferenceKey.PHOTO_AUTO_SAVE.toString(), false));
            listener.onVideoAutoSaveChanged(getBoolean(PreferenceKey.VIDEO_AUTO_SAVE.toString(), false));
            listener.onMusicAutoSaveChanged(getBoolean(PreferenceKey.MUSIC_AUTO_SAVE.toString(), false));
            listener.onVoiceRecAutoSaveChanged(getBoolean(PreferenceKey.VOICE_REC_AUTO_SAVE.toString(), false));
            listener.onDocumentAutoSaveChanged(getBoolean(PreferenceKey.DOCUMENT_AUTO_SAVE.toString(), false));
            listener.onPhoneDataAutoSaveChanged(getBoolean(PreferenceKey.PHONE_DATA_AUTO_SAVE.toString(), false));
        }
    }

    public void clearPhoneDataAutoSaveSync() {
        synchronized (lock) {
            // Uses a literal key that has no PreferenceKey constant; no consume or mark method in
            // this class touches it.
            commit("PHONE_DATA_AUTO_SAVE_SYNC", false);
        }
    }

    /**
     * Reads the PHOTO_AUTO_SAVE key, the same switch setPhotoAutoSave writes.
     */
    public boolean isImageAutoSaveEnabled() {
        return getBoolean(PreferenceKey.PHOTO_AUTO_SAVE.toString(), false);
    }

    public boolean isVideoAutoSaveEnabled() {
        return getBoolean(PreferenceKey.VIDEO_AUTO_SAVE.toString(), false);
    }

    public boolean isMusicAutoSaveEnabled() {
        return getBoolean(PreferenceKey.MUSIC_AUTO_SAVE.toString(), false);
    }

    public boolean isRecordAutoSaveEnabled() {
        return getBoolean(PreferenceKey.VOICE_REC_AUTO_SAVE.toString(), false);
    }

    public boolean isDocumentAutoSaveEnabled() {
        return getBoolean(PreferenceKey.DOCUMENT_AUTO_SAVE.toString(), false);
    }

    public boolean isPhoneDataAutoSaveEnabled() {
        return getBoolean(PreferenceKey.PHONE_DATA_AUTO_SAVE.toString(), false);
    }

    /** Counts the launches of the home screen (HOME_LAUNCH_COUNT). */
    public void onHomeLaunched() {
        synchronized (lock) {
            // The read and the commit happen under the lock, so two calls from different threads
            // raise the count by two.
            commit("HOME_LAUNCH_COUNT", getInt("HOME_LAUNCH_COUNT", 0) + 1);
        }
    }

    /** The user type that the stored over-quota policy names (USER_TYPE), 0 when it names none. */
    public int getQuotaUserType() {
        try {
            // Text that org.json cannot parse as an object lands in the catch and gives 0. A
            // parsed object without USER_TYPE also gives 0 through optInt.
            return new org.json.JSONObject(getOverQuotaUserPolicy()).optInt("USER_TYPE", 0);
        } catch (org.json.JSONException e) {
            return 0;
        }
    }

    /** When a failed common info call is tried again (COMMON_INFO_RETRY_TIME); 0 for no retry pending. */
    public void setCommonInfoRetryTime(long time) {
        // Stored under a literal key that has no PreferenceKey constant, so it is not covered by
        // the enum's names.
        put("COMMON_INFO_RETRY_TIME", time);
    }

    /**
     * Re-reads the settings. Every getter reads SharedPreferences directly and nothing is cached
     * here, so there is nothing left to refresh.
     */
    public void reload() {
    }
}
