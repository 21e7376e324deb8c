/*
 * Fetches start-up information for a device: server time, app version status, notice state, phone
 * verification, terms re-agreement, migration status, upload segmentation rules and a settings
 * timestamp. buildParams sends the device id, device type 1, a fixed client version and the last
 * notice check time. On code 0, finish packs most of these values into one Segment stored in
 * commonInfo, keeps the parsed server time and builds uploadRules as byte ranges. A JSONException
 * at any point sets code 101, but commonInfo is still assigned with whatever had been filled in
 * before the failure.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.network.api.ApiClient.Segment;
import app.story.download.ByteRange;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief get common info
 */
public class GetCommonInfoApi extends ContentResponseTask {

    public final long deviceId;
    public final String lastNoticeCheckYmdt;

    public GetCommonInfoApi(long deviceId, String lastNoticeCheckYmdt) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "GetCommonInfo");
        this.deviceId = deviceId;
        this.lastNoticeCheckYmdt = lastNoticeCheckYmdt;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("DEVICE_ID", deviceId);
            params.put("DEVICE_TYPE", 1);
            params.put("CLIENT_VERSION", "3.5.0");
            params.put("LAST_NOTICE_CHECK_YMDT", lastNoticeCheckYmdt);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("GetCommonInfoApi", "failed to make body", e);
            return null;
        }

        return params;
    }

    /**
     * serverBaseTime, commonInfo and uploadRules are written only by finish after a zero result
     * code; uploadRules stays null if parsing fails before the rule section.
     */
    public long serverBaseTime;
    public Segment commonInfo;
    public ArrayList<ByteRange> uploadRules;
    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        if (result.code == 0) {
            // Segment's fields carry these values. Metadata holds the latest version, update code
            // and description, and options hold the new-notice flag and notice check time. The
            // segment's own flags and strings hold phone verification, terms re-agreement, change
            // log cycle, migration, settings timestamp and policy info.
            Segment info = new Segment();
            do {
                try {
                    this.serverBaseTime = DateTimeUtils.parseIso8601(response.getString("SERVER_BASE_TIME")).getTime();

                    // 앱 버전정보
                    JSONObject appVersionInfo = response.getJSONObject("APP_VERSION");
                    info.getMetadata().setName(appVersionInfo.getString("LATEST_VERSION"));
                    info.getMetadata().setLevel(appVersionInfo.getInt("UPDATE_CD"));
                    info.getMetadata().setType(appVersionInfo.optString("UPDATE_DESC"));

                    // 공지 정보
                    JSONObject noticeInfo = response.getJSONObject("NOTICE_INFO");
                    info.getOptions().setEnabled(ValidatorUtil.equalsNullSafe(noticeInfo.getString("NEW_NOTICE_YN"), "Y"));
                    info.getOptions().setValue(noticeInfo.getString("NOTICE_CHECK_YMDT"));

                    // 휴대폰 인증 여부
                    info.setRequired(ValidatorUtil.equalsNullSafe(response.getString("MDN_VERIFY_YN"), "Y"));

                    ValidatorUtil.equalsNullSafe(response.optString("ALARM_YN"), "Y");
                    ValidatorUtil.equalsNullSafe(response.optString("BANNER_YN"), "Y");

                    // 약관 reAgree 여부
                    info.setHidden(ValidatorUtil.equalsNullSafe(response.optString("TERMS_REAGREE_YN"), "Y"));

                    // change log 호출 주기
                    info.setPriority(response.optInt("LAST_CHANGE_LOG_CALL_CYCLE", 0));

                    //이주 대상 여부
                    JSONArray migInfo = response.optJSONArray("MIG_INFO");
                    // An absent MIG_INFO leaves repeatable at its default. Otherwise repeatable
                    // becomes true if any entry has STATUS 3, and entries without STATUS count as
                    // -1.
                    if(migInfo != null) {
                        int count = migInfo.length();
                        for(int i=0;i<count;i++) {
                            JSONObject mig = migInfo.getJSONObject(i);
                            int status = mig.optInt("STATUS", -1);
                            info.setRepeatable(info.getRepeatable() | (status == 3));
                        }
                    }

                    JSONObject segRule = response.getJSONObject("UPLOAD_SEGMENT_RULE");
                    // The list is created before the flag is checked, so callers get an empty list
                    // rather than null when segmentation_yn is not "Y".
                    this.uploadRules = new ArrayList<>();
                    if(ValidatorUtil.equalsNullSafe(segRule.getString("segmentation_yn"), "Y")) {
                        JSONArray ruleArray = segRule.getJSONArray("segmentation_rule");
                        int count = ruleArray.length();
                        for(int i=0;i<count;i++) {
                            String ruleStr = ruleArray.getString(i);
                            ByteRange range = null;
                            Matcher matcher = ByteRange.RANGE_PATTERN.matcher(ruleStr);
                            if (matcher.matches()) {
                                // sizes in the rule are given in MB
                                String startMb = matcher.group(1);
                                String endMb = matcher.group(2);
                                String segmentMb = matcher.group(3);
                                // Each captured value is converted from MB to bytes. For groups
                                // 10, 100 and 5, start is 10 × 1048576 = 10485760, end is
                                // 104857600 and segment is 5242880. An empty start means 0, an
                                // empty end means Long.MAX_VALUE and an empty segment means 0.
                                long start = ValidatorUtil.isEmpty(startMb) ? 0L : Long.parseLong(startMb) * 1048576L;
                                long end = ValidatorUtil.isEmpty(endMb) ? Long.MAX_VALUE : Long.parseLong(endMb) * 1048576L;
                                long segment = 0L;
                                if (!ValidatorUtil.isEmpty(segmentMb)) {
                                    segment = Long.parseLong(segmentMb) * 1048576L;
                                }
                                range = new ByteRange(start, end, segment);
                            }
                            // A rule that does not match RANGE_PATTERN is logged and skipped
                            // instead of failing the whole call.
                            if(range != null) {
                                uploadRules.add(range);
                            }
                            else {
                                if (Logger.isLoggable(Log.WARN))
                                    Logger.warn("GetCommonInfoApi", "[onSuccessInBackground] failed to parse rule : " + ruleStr);
                            }
                        }
                    }

                    JSONObject simpleSetting = response.getJSONObject("SIMPLE_SETTING");
                    info.setTitle(simpleSetting.getString("LAST_UPDATE_YMDT"));

                    // SERVICE_POLICY_INFO is optional and defaults to an empty tag, whereas a
                    // missing SIMPLE_SETTING leads to code 101.
                    info.setTag(response.optString("SERVICE_POLICY_INFO", ""));
                } catch (JSONException e) {
                    if (Logger.isLoggable(Log.ERROR))
                        Logger.error("GetCommonInfoApi", "failed to parse.", e);
                    result.code = 101;
                }
                this.commonInfo = info;
            } while(false);
        }

        return result;
    }
}
