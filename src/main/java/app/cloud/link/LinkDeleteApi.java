/*
 * Sends a DeleteLink request whose body holds only LINK_ID; with no finish override, the response
 * is handled entirely by the superclass.
 */
package app.cloud.link;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

public class LinkDeleteApi extends LinkApi {

    public final long linkId;

    public LinkDeleteApi(long linkId) {
        super("DeleteLink");

        this.linkId = linkId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("LINK_ID", linkId);

            return params;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LinkDeleteApi", "failed to parse.", e);
            }
        }

        // Null is returned only when building the body threw.
        return null;
    }
}
