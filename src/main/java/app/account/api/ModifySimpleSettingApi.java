/*
 * Sends a list of simple-setting changes and checks that the server answered with an update
 * timestamp. buildParams turns the list given to the constructor into TYPE/VALUE pairs, and finish
 * only validates the reply.
 */
package app.account.api;

import android.util.Log;

import java.util.List;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.network.api.ApiClient.Setting;
import app.util2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 간편설정 정보 수정
 */
public class ModifySimpleSettingApi extends ContentResponseTask {
    public final List<Setting> settingList;

    public ModifySimpleSettingApi(List<Setting> settingList) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "user", "ModifySimpleSetting");
        this.settingList = settingList;
    }


    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            JSONArray jSettingList = new JSONArray();
            for (Setting setting : settingList) {
                JSONObject jSetting = new JSONObject();
                jSetting.put("TYPE", setting.getType());
                // The boolean is sent as "Y" or "N". List order is kept, and an empty list sends
                // an empty array.
                jSetting.put("VALUE", setting.getEnabled() ? "Y" : "N");
                jSettingList.put(jSetting);
            }
            body.put("SIMPLE_SETTING_LIST", jSettingList);

            return body;

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ModifySimpleSettingApi", "failed to make body", e);
            }
        }

        // Reached only when a put throws, in which case the caller gets null instead of a body.
        return null;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject jResult) {
        apiResult = super.finish(apiResult, jResult);
        // A nonzero code from the base class skips the timestamp check.
        if (apiResult.code != 0) {
            return apiResult;
        }

        // A reply lacking LAST_UPDATE_YMDT becomes result code 101 even though the base call
        // succeeded.
        try {
            // 응답에 업데이트 일자가 있는지만 확인
            jResult.getString("LAST_UPDATE_YMDT");

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ModifySimpleSettingApi", "failed to parse.", e);
            }

            // 응답 파싱 실패
            apiResult.code = 101;
        }

        return apiResult;
    }
}
