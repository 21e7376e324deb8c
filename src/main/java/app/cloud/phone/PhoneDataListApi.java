/*
 * Fetches every phone data set known to the phone-data service and converts the response into
 * PhoneData objects. finish calls parseList only when the superclass reports code 0. parseList
 * walks PHONE_DATA_LIST, reads each entry's identity fields, then probes the three group objects
 * for their fixed member keys and hands each member it finds to parseItem along with a numeric
 * type. parseItem builds one PhoneData.Item from the id, size, URI, count and edit-time fields.
 */
package app.cloud.phone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.util2.CharSequenceUtil;
import app.util2.DateTimeUtils;
import com.skt.prod.cloud.model.PhoneData;

public class PhoneDataListApi extends ContentResponseTask {

    /**
     * Null until a successful finish; a parse failure leaves the previous value in place.
     */
    public List<PhoneData> phoneDataList;

    public PhoneDataListApi() {
        super(AppConfig.getPhoneApiUrl(), "Fennedex", "phone_data", "GetList");
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                this.phoneDataList = parseList(json);
            } catch (JSONException e) {
                // Any JSONException from parseList, such as an entry without VD_ID, discards the
                // whole list and turns the success into code 101.
                e.printStackTrace();
                result.code = 101;
            }
        }

        return result;
    }

    /*
     *  VD_ID
     *  PET_NAME
     *  MODEL
     *  MDN
     *  CALL_DATA_GROUP
     *  - 주소록(0): (ADDRESS)
     *  - 문자메시지(1): (SMS)
     *  - 통화기록(2): (CALL_HISTORY)
     *  LIFE_DATA_GROUP
     *  - 일정(10): (SCHEDULE)
     *  - 즐겨찾기 및 웹페이지(12): (BOOK_MARK)
     *  - 애플리케이션 목록(13): (APP_LIST)
     *  ENV_DATA_GROUP
     *  - 알람(20): (ALARM)
     *  - 벨소리(21): (BELL)
     *  - 배경화면(22): (BACKGROUND_SCREEN)
     *  - 시스템 설정(23): (SYSTEM_CONFIG)
     *  DATA (각 항목별)
     *  - OBJECT_URI
     *  - FILE_ID
     *  - FILE_SIZE
     *  - EDIT_YMDT
     *  - COUNT
     */
    public static ArrayList<PhoneData> parseList(JSONObject json) throws JSONException {
        // A missing PHONE_DATA_LIST returns an empty list rather than throwing; only getJSONObject
        // on a non-object element or getString on a missing VD_ID can throw here.
        ArrayList<PhoneData> list = new ArrayList<>();

        JSONArray jsonArray = json.optJSONArray("PHONE_DATA_LIST");
        if (jsonArray != null) {
            int length = jsonArray.length();
            JSONObject jsonElem;
            PhoneData phoneData;
            JSONObject callDataJson;
            JSONObject lifeDataJson;
            JSONObject envDataJson;
            PhoneData.Item item;

            for (int i = 0; i < length; i++) {
                jsonElem = jsonArray.getJSONObject(i);
                phoneData = new PhoneData();

                // These three use optString, so absent keys give empty strings; VD_ID below is the
                // one required field.
                phoneData.ownerUdid = jsonElem.optString("MDN");
                phoneData.fallbackName = jsonElem.optString("MODEL");
                phoneData.name = jsonElem.optString("PET_NAME");

                String ownerId = jsonElem.getString("VD_ID");
                // ownerId is kept in a local so every item of this entry can be stamped with the
                // same VD_ID value.
                phoneData.ownerId = ownerId;

                // A missing group object skips all of its members, and within a group each member
                // key is optional; for example a CALL_DATA_GROUP holding only SMS adds one item of
                // type 1 and nothing for ADDRESS or CALL_HISTORY.
                callDataJson = jsonElem.optJSONObject("CALL_DATA_GROUP");
                if (callDataJson != null) {
                    item = parseItem(0, callDataJson.optJSONObject("ADDRESS"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(1, callDataJson.optJSONObject("SMS"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(2, callDataJson.optJSONObject("CALL_HISTORY"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                }

                lifeDataJson = jsonElem.optJSONObject("LIFE_DATA_GROUP");
                if (lifeDataJson != null) {
                    item = parseItem(10, lifeDataJson.optJSONObject("SCHEDULE"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(12, lifeDataJson.optJSONObject("BOOK_MARK"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(13, lifeDataJson.optJSONObject("APP_LIST"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                }

                envDataJson = jsonElem.optJSONObject("ENV_DATA_GROUP");
                if (envDataJson != null) {
                    item = parseItem(20, envDataJson.optJSONObject("ALARM"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(21, envDataJson.optJSONObject("BELL"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(22, envDataJson.optJSONObject("BACKGROUND_SCREEN"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                    item = parseItem(23, envDataJson.optJSONObject("SYSTEM_CONFIG"));
                    if (item != null) {
                        item.ownerUdid = ownerId;
                        phoneData.addItem(item);
                    }
                }

                // Every entry is added, even when none of its groups produced an item.
                list.add(phoneData);
            }
        }

        return list;
    }

    public static PhoneData.Item parseItem(int type, JSONObject jsonData) {
        // A null member object yields null so callers can skip adding an item.
        if (jsonData == null) {
            return null;
        }

        PhoneData.Item item = new PhoneData.Item(type);
        // Missing numeric keys default to 0 and a missing OBJECT_URI to an empty string, so an
        // item can exist without a usable file.
        item.fileId = jsonData.optLong("FILE_ID");
        item.fileSize = jsonData.optLong("FILE_SIZE");
        item.objectUrl = jsonData.optString("OBJECT_URI");
        item.count = jsonData.optInt("COUNT");

        String value = jsonData.optString("EDIT_YMDT");
        // lastUploadDate is set only when EDIT_YMDT is non-empty, stored as the getTime value of
        // the parsed date; otherwise it keeps the Item's default.
        if (!CharSequenceUtil.isEmpty(value)) {
            item.lastUploadDate = DateTimeUtils.parseIso8601(value).getTime();
        }

        return item;
    }
}
