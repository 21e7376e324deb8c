/*
 * Parses one share-link JSON row into id, title, URL, timestamps and download counts; two links
 * are equal when their LINK_ID matches.
 */
package app.content.model;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ShareLink {
	public long linkId;
	public long maxDownloadCount;
	public long currentDownloadCount;
    public String createdYmdt;
	public String expiredYmdt;
	public String url;
	public String title;

	public static ShareLink fromJson(JSONObject row) throws JSONException {
		ShareLink link = new ShareLink();
		link.linkId = row.getLong("LINK_ID");
		// LINK_KEY, FILE_NAME, FILE_SIZE and USER_NICKNAME are read without being kept, yet
		// getString and getLong throw JSONException when a key is missing, so the row must still
		// contain them.
		row.getString("LINK_KEY");
		link.title = row.getString("TITLE");
		row.getString("FILE_NAME");
		row.getLong("FILE_SIZE");
		link.url = row.getString("URL");
		link.createdYmdt = row.getString("CREATED_YMDT");
		link.expiredYmdt = row.getString("EXPIRED_YMDT");
		link.currentDownloadCount = row.getLong("CURRENT_DOWNLOAD_CNT");
		link.maxDownloadCount = row.getLong("MAX_DOWNLOAD_CNT");
		row.getString("USER_NICKNAME");
		return link;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof ShareLink)) {
			return false;
		}
		ShareLink link = (ShareLink) o;
		return this.linkId == link.linkId;
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits, so ids 1 and 4294967297 share hash 1; equals still tells
		// them apart.
		return (int) linkId;
	}
}
