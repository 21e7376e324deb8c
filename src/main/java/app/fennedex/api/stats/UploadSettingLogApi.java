/*
 * Reports the user's current app settings as one statistics log. buildParams writes device and
 * user fields at the top level of the body, then adds a STAT array produced by buildSettingsArray.
 * Every STAT entry is stamped with the same log time, and every nested setting object gets a fixed
 * object ID. Each feature's on/off state becomes an entry with SET_CD and SET_VALUE, plus a
 * SET_OBJECTS list of detail pairs only when the feature is on. settings and userId are read while
 * the body is built, not when the task is constructed.
 */
package app.fennedex.api.stats;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.backup.module.BitFlags;
import app.databinding.Defaults;
import app.settings.SettingsModel;
import app.telephony.CarrierInfo;
import app.util.Utilities;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.TelephonyUtil;
import e.a.a.b.a.device.DeviceProfile;
import e.a.a.a.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 로그 업로드
 */
public class UploadSettingLogApi extends ContentResponseTask {
    /**
     * settings must be non-null when buildParams runs; a null value makes the build fail and
     * return null.
     */
    public SettingsModel.Settings settings;
    public long userId;

    /**
     * The constructor only stores the two values and reads nothing from settings.
     */
    public UploadSettingLogApi(SettingsModel.Settings settings, long userId) {
        super(statsUrl(),
                "Fennedex", "stats", "UploadSettingLog");
        this.settings = settings;
        this.userId = userId;
    }

    // AppConfig is touched first; the log itself always goes to the fixed stats host.
    private static String statsUrl() {
        AppConfig.getShortLinkUrl();
        return AppConfig.host("https://sl.stats.example") + "/s/l";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();


        try {
            // The time is computed once, so every STAT entry carries an identical SET_TM.
            String logTime = DateTimeUtils.formatIso8601(DateTimeUtils.nowMillis(), true);
            // Common fields are written first; if any of them throws, the settings array is never
            // built.
            addCommonInfo(body);

            JSONArray array = buildSettingsArray();
            final int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject data = array.getJSONObject(i);
                // SET_TM is added after the array is built, so buildSettingsArray itself never
                // sets it.
                data.put("SET_TM", logTime);
                // Only entries for enabled features have SET_OBJECTS. Disabled entries, the banner
                // entry and the story card entries get the time alone.
                if (data.has("SET_OBJECTS")) {
                    JSONArray objectArray = data.getJSONArray("SET_OBJECTS");
                    final int objectLen = objectArray.length();
                    for (int j = 0; j < objectLen; j++) {
                        // The same fixed ID is written into every object, replacing any
                        // SET_OBJECT_ID already there.
                        objectArray.getJSONObject(j).put("SET_OBJECT_ID", "fennedex_app");
                    }
                }
            }
            body.put("STAT", array);

        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("UploadSettingLogApi", "[ERROR] Make body message", e);
            }
            // Any exception, including a NullPointerException from null settings, discards the
            // partly built body and returns null.
            body = null;
        }

        return body;
    }

    /**
     * Produces eleven entries in a fixed order: five media backups, phone data, auto delete,
     * banner, security and two story card switches. Each value is "1" or "0". Only an enabled
     * feature adds one object under SET_OBJECTS, whose SET_DETAILS holds code/value pairs.
     */
    public final JSONArray buildSettingsArray() throws JSONException {
        JSONArray settingArray = new JSONArray();
        JSONObject data;
        JSONArray objects;
        JSONObject object;
        JSONArray detailArray;
        JSONObject detail;

        // One network value is shared by the five media backups; phone data uses its own flag
        // below. For example, allNetwork false gives "wifi".
        String networkValue = "wifi";
        if (settings.allNetwork) {
            networkValue = "all";
        }

        // 사진 자동 백업


        data = new JSONObject();
        data.put("SET_CD", "autosave_image");
        data.put("SET_VALUE", settings.autoSaveImage ? "1" : "0");
        if (settings.autoSaveImage) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            // photoVideoTarget 2 reports "all" and any other value reports "now"; the video backup
            // reads the same field.
            detail.put("SET_DETAIL_VALUE", settings.photoVideoTarget == 2 ? "all" : "now");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            detail.put("SET_DETAIL_VALUE", networkValue);
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);

        // 동영상 자동 백업


        data = new JSONObject();
        data.put("SET_CD", "autosave_video");
        data.put("SET_VALUE", settings.autoSaveVideo ? "1" : "0");
        if (settings.autoSaveVideo) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            detail.put("SET_DETAIL_VALUE", settings.photoVideoTarget == 2 ? "all" : "now");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            detail.put("SET_DETAIL_VALUE", networkValue);
            detailArray.put(detail);

            //가변적인 항목 데이터 업음.
            detail = new JSONObject();
            // Video backup adds a third, constant detail, so its object has three details where
            // the other media entries have two.
            detail.put("SET_DETAIL_CD", "size");
            detail.put("SET_DETAIL_VALUE", "all");
            detailArray.put(detail);


            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);


        // 음악 자동 백업


        data = new JSONObject();
        data.put("SET_CD", "autosave_music");
        data.put("SET_VALUE", settings.autoSaveMusic ? "1" : "0");
        if (settings.autoSaveMusic) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            // Music and voice-record backups both take their target from audioRecordTarget.
            detail.put("SET_DETAIL_VALUE", settings.audioRecordTarget == 2 ? "all" : "now");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            detail.put("SET_DETAIL_VALUE", networkValue);
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);


        // 녹음 파일 자동 백업


        data = new JSONObject();
        data.put("SET_CD", "autosave_record");
        data.put("SET_VALUE", settings.autoSaveRecord ? "1" : "0");
        if (settings.autoSaveRecord) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            detail.put("SET_DETAIL_VALUE", settings.audioRecordTarget == 2 ? "all" : "now");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            detail.put("SET_DETAIL_VALUE", networkValue);
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);


        // Document 파일 자동 백업


        data = new JSONObject();
        data.put("SET_CD", "autosave_document");
        data.put("SET_VALUE", settings.autoSaveDocument ? "1" : "0");
        if (settings.autoSaveDocument) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            detail.put("SET_DETAIL_VALUE", settings.documentTarget == 2 ? "all" : "now");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            detail.put("SET_DETAIL_VALUE", networkValue);
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);

        //Phone Data.

        data = new JSONObject();
        data.put("SET_CD", "autosave_phonedata");
        data.put("SET_VALUE", settings.autoSavePhoneData ? "1" : "0");
        if (settings.autoSavePhoneData) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "network");
            // Unlike the media entries, phone data reads phoneDataAllNetwork rather than
            // allNetwork.
            detail.put("SET_DETAIL_VALUE", settings.phoneDataAllNetwork ? "all" : "wifi");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "time");

            // -1 is sent as "none", and any other value is shifted up by one: phoneDataTime 0
            // becomes "1" and 5 becomes "6".
            detail.put("SET_DETAIL_VALUE", settings.phoneDataTime == -1 ? "none" : String.valueOf(settings.phoneDataTime + 1));
            detailArray.put(detail);

            // Each set bit among 0, 1, 2, 10, 13 and 20 to 23 appends one more detail. For
            // example, with only bits 0 and 1 set, phonebook and sms follow the network and time
            // details.
            BitFlags phoneDataBits = settings.phoneDataTypes;
            addDetail(detailArray, phoneDataBits, 0, "phonebook");
            addDetail(detailArray, phoneDataBits, 1, "sms");
            addDetail(detailArray, phoneDataBits, 2, "calllog");
            addDetail(detailArray, phoneDataBits, 10, "schedule");
            addDetail(detailArray, phoneDataBits, 13, "applist");
            addDetail(detailArray, phoneDataBits, 20, "alarm");
            addDetail(detailArray, phoneDataBits, 21, "bell");
            addDetail(detailArray, phoneDataBits, 22, "background");
            addDetail(detailArray, phoneDataBits, 23, "config");

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);


        // 사진 자동 삭제
        data = new JSONObject();
        data.put("SET_CD", "autodelete");
        // The entry counts as on when either auto delete or its alarm is enabled, and both states
        // are then sent as "on"/"off" details. Example: delete disabled with the alarm active
        // gives value "1", delete "off", alarm "on".
        data.put("SET_VALUE", settings.autoDeleteEnabled || settings.autoDeleteAlarm ? "1" : "0");
        if (settings.autoDeleteEnabled || settings.autoDeleteAlarm) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "delete");
            detail.put("SET_DETAIL_VALUE", settings.autoDeleteEnabled ? "on" : "off");
            detailArray.put(detail);

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "alarm");
            detail.put("SET_DETAIL_VALUE", settings.autoDeleteAlarm ? "on" : "off");
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);

        // 배너
        data = new JSONObject();
        data.put("SET_CD", "banner");
        // Reports "1" only on a pre-Lollipop device with bannerEnabled. On any later device the
        // value is "0" whatever the setting, and this entry never has objects.
        data.put("SET_VALUE", Utilities.isPreLollipop() ? (settings.bannerEnabled ? "1" : "0") : "0");
        settingArray.put(data);

        // 보안설정
        data = new JSONObject();
        data.put("SET_CD", "security");
        data.put("SET_VALUE", settings.securityEnabled ? "1" : "0");
        // Security's single detail is the fingerprint state, sent only while security is on.
        if (settings.securityEnabled) {
            objects = new JSONArray();
            object = new JSONObject();
            detailArray = new JSONArray();

            detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "fingerprint");

            detail.put("SET_DETAIL_VALUE", settings.fingerprintEnabled ? "on" : "off");
            detailArray.put(detail);

            object.put("SET_DETAILS", detailArray);
            objects.put(object);
            data.put("SET_OBJECTS", objects);
        }
        settingArray.put(data);

        /// 스토리카드 설정


        // 스토리 자동 생성
        data = new JSONObject();
        // Story card entries carry only a value, never objects.
        data.put("SET_CD", "storycard_auto");
        data.put("SET_VALUE", settings.storyCardAuto ? "1" : "0");
        settingArray.put(data);
        // 스토리 생성 알림
        data = new JSONObject();
        data.put("SET_CD", "storycard_noti");
        data.put("SET_VALUE", settings.storyCardNotification ? "1" : "0");
        settingArray.put(data);

        return settingArray;


    }

    /**
     * Adds nothing when the bit is clear. Every added detail uses the code "target" with the data
     * type's name as its value, so one array can hold several target details.
     */
    public final void addDetail(final JSONArray detailArray, final BitFlags flags, final int bit, final String target) throws JSONException {
        if (flags.hasFlag(bit)) {
            JSONObject detail = new JSONObject();
            detail.put("SET_DETAIL_CD", "target");
            detail.put("SET_DETAIL_VALUE", target);
            detailArray.put(detail);
        }
    }

    /**
     * Fills the top-level fields shared by the whole log. These are the fixed service, app,
     * revision and version identifiers, the device UUID and userId, the model, OS label, language,
     * network type name, carrier name, and the default user type's label.
     */
    public final void addCommonInfo(final JSONObject json) throws JSONException {
        DeviceProfile device = DeviceProfile.getInstance();
        json.put("SERVICE_CD", "fennedex");
        json.put("APP_ID", "fennedex_android");
        json.put("LOG_REV", 1);
        json.put("APP_VER", "3.5.0");
        json.put("VD_ID", Utilities.getDeviceUuid());
        json.put("USER_ID", userId);
        json.put("DEVICE_MODEL", DeviceProfile.model);
        json.put("OS", device.sdkLabel);
        json.put("LANG", device.getLanguage());
        json.put("NETWORK", TelephonyUtil.getNetworkTypeName());
        json.put("TELCO_NAME", CarrierInfo.getTelcoName());
        json.put("ENV", Defaults.defaultUserType.label);
    }
}
