/*
 * Requests the user's contact information with an empty body. When the result code is zero, it
 * records whether the phone number is verified and reads up to three disk sizes from the product
 * list. Each disk size field keeps its default unless a product with the matching CODE is present,
 * so callers always get a value. A JSONException sets the code to 101 and keeps whatever fields
 * were already parsed.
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

public class GetContactInfoApi extends ContentResponseTask {
    public boolean mdnVerified;
    public String mdn;
    public long basicDiskSize = 2147483648L; // 2GB
    public long promoVerifyDiskSize = 15032385536L; // 14GB
    public long promoSktDiskSize = 34359738368L; // 32GB

    public GetContactInfoApi() {
        super(AppConfig.getUserApiUrl(), "Fennedex", "user", "GetContactInfo");
    }


    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult apiResult, JSONObject jResult) {
        apiResult = super.finish(apiResult, jResult);
        if (apiResult.code != 0) {
            return apiResult;
        }

        try {
            mdnVerified = ValidatorUtil.equalsNullSafe(jResult.getString("MDN_VERIFY_YN"), "Y");
            if (mdnVerified) {
                // MDN is read only when MDN_VERIFY_YN is exactly "Y"; otherwise mdn keeps its
                // prior value, which is null on a fresh instance.
                mdn = jResult.getString("MDN");
            }

            // Without PRODUCT_LIST, all three defaults stand.
            if (jResult.has("PRODUCT_LIST")) {
                JSONArray jArray = jResult.getJSONArray("PRODUCT_LIST");
                // Each of the three scans stops at the first product whose CODE matches, so a
                // duplicate code later in the list is ignored. A product missing CODE throws
                // before any later product is checked.
                for (int i = 0, size = jArray.length(); i < size; i++) {
                    JSONObject jProduct = jArray.getJSONObject(i);
                    if ("DEFAULT".equals(jProduct.getString("CODE"))) {
                        basicDiskSize = jProduct.getLong("NORMAL_DISK_SIZE");
                        break;
                    }
                }

                for (int i = 0, size = jArray.length(); i < size; i++) {
                    JSONObject jProduct = jArray.getJSONObject(i);
                    if ("PROMO_VERIFY_MDN".equals(jProduct.getString("CODE"))) {
                        promoVerifyDiskSize = jProduct.getLong("NORMAL_DISK_SIZE");
                        break;
                    }
                }

                for (int i = 0, size = jArray.length(); i < size; i++) {
                    JSONObject jProduct = jArray.getJSONObject(i);
                    if ("PROMO_SKT_SUBSCRIBER".equals(jProduct.getString("CODE"))) {
                        promoSktDiskSize = jProduct.getLong("NORMAL_DISK_SIZE");
                        break;
                    }
                }

            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GetContactInfoApi", "failed to parse.", e);
            }

            // 응답 파싱 실패
            apiResult.code = 101;
        }

        return apiResult;
    }
}
