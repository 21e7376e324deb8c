/*
 * Fetches the list of sent links with an empty JSON body and turns each LINK_LIST entry into a
 * ShareLink through ShareLink.fromJson.
 */
package app.cloud.link;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.model.ShareLink;
import app.net.task.ApiResult;
import app.util2.Logger;

public class LinkSendListApi extends LinkApi {

    public ArrayList<ShareLink> linkList;

    public LinkSendListApi() {
        super("GetSendLinkList");
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            // A fresh list is made on every successful response before parsing, so after a parse
            // error it holds the entries read so far while the code becomes 101; a missing
            // LINK_LIST leaves it empty.
            linkList = new ArrayList<>();

            try {
                JSONArray jsonArray = json.getJSONArray("LINK_LIST");

                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    ShareLink link = ShareLink.fromJson(jsonArray.getJSONObject(i));
                    linkList.add(link);
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("LinkGetSendLinkListApi", "failed to parse.", e);
                }

                result.code = 101;
            }
        }

        return result;
    }
}
