/*
 * Holds one club ticket parsed from a server JSON object and presents it as a CloudDownloadSource
 * so its image can be downloaded. As a download source it reports imageUri as its local path and
 * clubId as its file id, with no thumbnail, no sub path and default off.
 */
package app.content.model;

import app.image.source.CloudDownloadSource;
import app.util2.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubTicket extends CloudDownloadSource {
	public long ticketId;
	public long clubId;
	public String title;
	public long createdTime;
	public long totalMemberCount;
	public String leaderNickname;
	public String imageUri;

	/**
	 * Every key is read with a required getter, so any missing or mistyped key throws
	 * JSONException.
	 */
	public static ClubTicket fromJson(JSONObject object) throws JSONException {
		ClubTicket pocketClub = new ClubTicket();
		pocketClub.ticketId = object.getLong("CLUB_TICKET_ID");
		pocketClub.clubId = object.getLong("CLUB_ID");
		pocketClub.title = object.getString("TITLE");
		pocketClub.imageUri = object.getString("IMAGE_URI");
		pocketClub.leaderNickname = object.getString("LEADER_NICKNAME");
		// CREATED_YMDT is parsed as ISO 8601 and kept as epoch milliseconds.
		pocketClub.createdTime = DateTimeUtils.parseIso8601(object.getString("CREATED_YMDT")).getTime();
		pocketClub.totalMemberCount = object.getLong("TOTAL_MEMBER_COUNT");
		return pocketClub;
	}

	@Override
	public String getLocalPath() {
		return imageUri;
	}

	@Override
	public String getThumbnailPath() {
		return null;
	}

	@Override
	public boolean isDefaultEnabled() {
		return false;
	}

	@Override
	public long getFileId() {
		return clubId;
	}

	@Override
	public String getSubPath() {
		return null;
	}

}
