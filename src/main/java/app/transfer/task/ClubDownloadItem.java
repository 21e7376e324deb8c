/*
 * Describes one queued download of a club file. It keeps the club and content ids on top of the
 * DownloadItem fields, saves them into the extra JSON and reads them back from a database cursor,
 * and passes them to the club download request. getLocation hands out a Ref image source whose
 * methods read this item's url, thumbnailUri and fileName, and whose owner field points back at
 * the item.
 */
package app.transfer.task;

import android.database.Cursor;

import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.image.source.CloudFileImageSource;
import app.image.source.ThumbnailSource;
import app.upload.listener.ProgressListener;
import app.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubDownloadItem extends DownloadItem {

    public final long clubId;
    public final long clubContentId;

    /**
     * Copy constructor used by copy(). The DownloadItem part copies tempFilePath as well, so a
     * copy writes to the same temporary file.
     */
    public ClubDownloadItem(ClubDownloadItem origin) {
        super(origin);
        this.clubId = origin.clubId;
        this.clubContentId = origin.clubContentId;
    }

    @Override
    public TransferTask copy() {
        return new ClubDownloadItem(this);
    }

    public ClubDownloadItem(String localFilePath, String url, String thumbnailUri, long lastModified,
            String fileName, long fileSize, long clubId, long clubContentId) {
        super(thumbnailUri, localFilePath, lastModified, fileName, fileSize, url);
        this.clubId = clubId;
        this.clubContentId = clubContentId;
    }

    @Override
    public OperationResult createRequest(ProgressListener callback) {
        // Unlike the file download items, this does not check for an existing temporary file, so
        // no resume offset is passed. url, tempFilePath, both ids and callback go to downloadFile.
        // The cast throws ClassCastException if the bridge is not a ClubServiceImpl.
        ClubService clubApiClient = CloudApplication.getInstance().getAppComponent().getSystemBridge();
        return ((ClubServiceImpl) clubApiClient).downloadFile(url, tempFilePath,
                2L, clubId, 0L, clubContentId, null, callback);
    }

    public ClubDownloadItem(Cursor cursor) throws JSONException {
        super(cursor);
        // Reads the keys written by buildExtraFields. getLong throws JSONException when either id
        // is missing, so a row saved without them cannot be restored.
        JSONObject fields = parseExtraFields(cursor);
        this.clubId = fields.getLong("club_id");
        this.clubContentId = fields.getLong("club_content_id");
    }

    @Override
    public JSONObject buildExtraFields() {
        JSONObject extra = super.buildExtraFields();
        try {
            extra.put("club_id", clubId);
            extra.put("club_content_id", clubContentId);
        } catch (JSONException ignore) {}
        return extra;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.CLUB;
    }

    @Override
    public ThumbnailSource getLocation() {
        return new Ref() {
            @Override
            public String getSubPath() {
                return null;
            }

            @Override
            public String getLocalPath() {
                return url;
            }

            @Override
            public String getThumbnailPath() {
                return thumbnailUri;
            }

            @Override
            public boolean isDefaultEnabled() {
                // A null name gives false rather than a NullPointerException. Otherwise, for a
                // name that stripCbeExtension leaves as "Anim.GIF", lowercasing gives "anim.gif"
                // and the result is true.
                if (fileName == null) {
                    return false;
                }

                String name = Utilities.stripCbeExtension(fileName).toLowerCase();
                return name.endsWith(".gif");
            }
        };
    }

    /** The image source that getLocation hands out; its fetch reads the ids from owner. */
    public abstract class Ref extends CloudFileImageSource {
        /**
         * Ref is a non-static inner class, so each Ref holds the item that created it; owner
         * publishes that reference as a final field.
         */
        public final ClubDownloadItem owner = ClubDownloadItem.this;
    }
}
