/*
 * Sends invitations for a club. Each contact becomes one USER_LIST entry holding either a phone
 * number or an email, plus the nickname.
 */
package app.club.api;

import android.util.Log;

import app.util2.Logger;

import com.skt.prod.cloud.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClubTicketRequest extends ClubApiRequest {

	public final long clubId;
	public final ArrayList<ContactItem> contacts;

	public CreateClubTicketRequest(long clubId, List<ContactItem> contacts) {
		super("CreateClubTicket");
		this.clubId = clubId;
		// Copies the caller's list, so later changes to it do not alter the body.
		this.contacts = new ArrayList<>(contacts);
	}

	@Override
	public JSONObject buildParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("CLUB_ID", clubId);

			JSONArray jsonArray = new JSONArray();
			for (ContactItem contactItem : contacts) {
				JSONObject item = new JSONObject();
				// Only one identifier is sent per contact: MDN when isMdn is set, otherwise EMAIL.
				// Two contacts, one of each kind, give two entries with different keys.
				if (contactItem.isMdn) {
					item.put("MDN", contactItem.getMdn());
				} else {
					item.put("EMAIL", contactItem.getEmail());
				}
				item.put("NICKNAME", contactItem.nickname);

				jsonArray.put(item);
			}
			json.put("USER_LIST", jsonArray);
		} catch (JSONException e) {
			if (Logger.isLoggable(Log.ERROR)) Logger.error("ClubCreateClubTicketApi", "failed to make body", e);
			return null;
		}
		return json;
	}
}
