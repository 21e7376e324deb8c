/*
 * Tells whether a reply belongs to the current user by comparing its HEADER USER_ID with the user
 * number.
 */
package app.api.request;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.ResponseUtils;

/**
 * Used for Account change validation from response
 *
 * @see FileTransferTask
 */
public class UserIdValidator extends ResponseUtils {

    public static boolean isSameUser(long currentUserId, JSONObject parsed) {
        try {
            JSONObject header = parsed.getJSONObject("HEADER");
            if (header != null) {
                // A missing or non-numeric USER_ID reads as -1 and counts as a match, as does a
                // reply with no HEADER.
                long responseUserId = header.optLong("USER_ID", -1);
                if (responseUserId != -1 && responseUserId != currentUserId) {
                    return false;
                }
            }
        } catch (JSONException e) {
            //no HEADER, nothing to check
        }
        return true;
    }
}
