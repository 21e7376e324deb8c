/*
 * Fetches a user list with an empty JSON body and turns each USER_LIST entry into a RECENT
 * ContactItem. An entry uses MDN as its address when it is non-empty and EMAIL otherwise. Entries
 * with neither are skipped. A parse error sets code 101 and leaves in members whatever entries
 * were added before the bad one.
 */
package app.cloud.api.request;

import android.util.Log;

import com.skt.prod.cloud.model.ContactItem;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.CharSequenceUtil;
import app.util2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInvitationMemberListApi extends ContentResponseTask{
    public ArrayList<ContactItem> members;

    public BaseInvitationMemberListApi(String _host, String rootPath, String method) {
        super(_host, "Fennedex", rootPath, method);
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }

    @Override
    public ApiResult finish(ApiResult prev, JSONObject result) {

        prev = super.finish(prev, result);

        if (prev.code == 0) {
            // The list is replaced only on code 0. Otherwise members keeps its previous value,
            // which is null if it was never set.
            members = new ArrayList<>();
            try {
                JSONArray array = result.getJSONArray("USER_LIST");

                int size = array.length();

                for (int i = 0; i < size; i++) {
                    JSONObject item = array.getJSONObject(i);


                    // getString throws when a key is absent, so every entry needs all three keys,
                    // even if empty.
                    String mdn = item.getString("MDN");
                    String email = item.getString("EMAIL");
                    String name = item.getString("NICKNAME");

                    // isMdn records which field supplied the address. For example, an empty MDN
                    // with EMAIL set gives the email as the address and isMdn false.
                    boolean isMdn = CharSequenceUtil.isEmpty(mdn) ? false : true;
                    if(!isMdn) {
                        mdn = email;
                    }

                    if(!CharSequenceUtil.isEmpty(mdn)) {
                        members.add(new ContactItem(ContactItem.Type.RECENT, name, mdn, isMdn));
                    }
                }
            } catch (JSONException e) {
                if(Logger.isLoggable(Log.ERROR)) {
                    Logger.error("BaseInvitationMemberListApi", "failed to parse.", e);
                }
                prev.code = 101;
            }
        }

        return prev;
    }
}
