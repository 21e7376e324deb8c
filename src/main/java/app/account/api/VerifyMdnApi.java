/*
 * Submits the SMS code for a phone number along with the request id obtained earlier, then reads
 * either the granted products or the failure counters. On a zero code, productList is rebuilt from
 * PRODUCT_LIST. On code 16008 or 16033, the fail counts and wait time are read. Any other code
 * leaves the output fields as they were, with productList null on a fresh instance.
 */
package app.account.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.network.api.ApiClient.Product;
import app.util2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전화번호 검증
 */
public class VerifyMdnApi extends ContentResponseTask {
    public final String mdn;
    public final long smsCheckReqId;
    public final String smsCheckCode;

    public List<Product> productList;
    public long verifyingAvailableAfter;
    public int maxFailCount;
    public int currentFailCount;

    public VerifyMdnApi(String mdn, long smsCheckReqId, String smsCheckCode) {
        super(AppConfig.getUserApiUrl(), "Fennedex", "user", "VerifyMdn");
        this.mdn = mdn;
        this.smsCheckReqId = smsCheckReqId;
        this.smsCheckCode = smsCheckCode;
    }


    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("MDN", mdn);
            body.put("SMS_CHECK_REQ_ID", smsCheckReqId);
            body.put("SMS_CHECK_CODE", smsCheckCode);
            // RULE is the same fixed value that RequestMdnCheckApi sends.
            body.put("RULE", "sixcode");
            return body;

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("VerifyMdnApi", "failed to make body", e);
            }
        }

        return null;
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject jResult) {
        apiResult = super.finish(apiResult, jResult);

        try {
            if (apiResult.code == 0) {
                // A fresh list is made on every success, so a response without PRODUCT_LIST yields
                // an empty list rather than null.
                productList = new ArrayList<Product>();
                if (jResult.has("PRODUCT_LIST")) {
                    JSONArray jArray = jResult.getJSONArray("PRODUCT_LIST");
                    for (int i = 0, size = jArray.length(); i < size; i++) {
                        JSONObject jProduct = jArray.getJSONObject(i);
                        // All four keys are required. A missing one throws and sets code 101,
                        // leaving productList holding only the products parsed before it.
                        productList.add(new Product(jProduct.getString("CODE"), jProduct.getString("NAME"),
                                jProduct.getLong("NORMAL_DISK_SIZE"), jProduct.getLong("HIDDEN_DISK_SIZE")));
                    }
                }

            } else if (apiResult.code == 16008
                || apiResult.code == 16033) {
                if (jResult != null) {
                    // The opt readers return 0 for a missing key instead of throwing, so a partial
                    // body still keeps code 16008 or 16033.
                    maxFailCount = jResult.optInt("MAX_FAIL_COUNT");
                    currentFailCount = jResult.optInt("CURRENT_FAIL_COUNT");
                    verifyingAvailableAfter = jResult.optLong("VERIFYING_AVAILABLE_AFTER");

                } else {
                    // 응답 파싱 실패
                    apiResult.code = 101;
                }
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("VerifyMdnApi", "failed to parse.", e);
            }

            apiResult.code = 101;
        }

        return apiResult;
    }
}
