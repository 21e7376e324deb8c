/*
 * Requests the account's full configuration with an empty body. When the result code is zero, it
 * reads the SIMPLE_SETTING object into public fields, which the caller reads after finish. Each of
 * the three state fields starts at -2, so a caller can tell a setting the response never listed
 * apart from one set to -1 or 1. A missing key or a malformed structure turns the result code into
 * 101.
 */
package app.account.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전체 설정 정보 조회
 */
public class GetAllConfigApi extends ContentResponseTask {
    /** 최초 : -2, 미설정 : -1, 설정 : 1 **/
    public int advertisingMsgState = -2;
    /** 최초 : -2, 미설정 : -1, 설정 : 1 **/
    public int storyCardMsgState = -2;
    /** 최초 : -2, 미설정 : -1, 설정 : 1 **/
    public int autoStoryCardState = -2;
    /** SettingList 의 업데이트 일자 */
    public String lastUpdateYmdt;

    public GetAllConfigApi() {
        super(AppConfig.getUserApiUrl(), "Fennedex", "user", "GetAllConfig");
    }


    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject jResult) {
        apiResult = super.finish(apiResult, jResult);
        // A nonzero code from the base class finish is returned as is, so every field keeps its
        // initial value.
        if (apiResult.code != 0) {
            return apiResult;
        }

        // 주요 파라미터 세팅
        // 간편설정(SIMPLE_SETTING) - 광고성 메시지 수신  이력(RECEIVE_ADVERTISING_MSG)
        //                         - 스토리카드 메시지 수신(RECEIVE_STORY_CARD_MSG)
        //                         - 사진 스토리카드 자동 생성(CREATE_AUTO_STORY_CARD)
        try {
            // SIMPLE_SETTING - LIST
            JSONObject jSimpleSetting = jResult.getJSONObject("SIMPLE_SETTING");
            JSONArray jArray = jSimpleSetting.getJSONArray("LIST");
            JSONObject jItem;
            String type;
            String value;
            // Entries are matched by TYPE, and unknown types are skipped. If a type appears twice,
            // the later entry wins. A missing TYPE or VALUE throws and stops the loop, but states
            // already set are kept.
            for (int i = 0, size = jArray.length(); i < size; i++) {
                jItem = jArray.getJSONObject(i);
                type = jItem.getString("TYPE");
                value = jItem.getString("VALUE");
                if (ValidatorUtil.equalsNullSafe("RECEIVE_ADVERTISING_MSG", type)) {
                    // Only the exact string "Y" gives 1; "N" or any other value gives -1.
                    advertisingMsgState = ValidatorUtil.equalsNullSafe(value, "Y") ? 1 : -1;
                    continue;
                }
                if (ValidatorUtil.equalsNullSafe("RECEIVE_STORY_CARD_MSG", type)) {
                    storyCardMsgState = ValidatorUtil.equalsNullSafe(value, "Y") ? 1 : -1;
                    continue;
                }
                if (ValidatorUtil.equalsNullSafe("CREATE_AUTO_STORY_CARD", type)) {
                    autoStoryCardState = ValidatorUtil.equalsNullSafe(value, "Y") ? 1 : -1;
                }
            }
            // SIMPLE_SETTING
            lastUpdateYmdt = jSimpleSetting.getString("LAST_UPDATE_YMDT");

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GetAllConfigApi", "failed to parse.", e);
            }

            // 응답 파싱 실패
            apiResult.code = 101;
        }

        return apiResult;
    }
}
