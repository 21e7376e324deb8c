/*
 * Uploads a local file to the club storage URL plus uploadUrl. It passes true where the download
 * request passes false, and it passes no progress listener. getParams sends the club id, file type
 * and upload URL as X- headers, and getBody hands over the local path.
 */
package app.club.api;

import app.api.request.RangeTransferTask;
import app.cloud.network.NetworkType;
import app.util3.FileUtils;
import e.a.a.a.config.AppConfig;

import java.util.HashMap;

public class ClubFileUploadRequest extends RangeTransferTask {

    public final long clubId;
    public final int fileType;
    public final String filePath;
    public final String uploadUrl;

    public ClubFileUploadRequest(String uploadUrl, String filePath, long clubId, int clubFileType) {
        super(
                AppConfig.getClubStorageUrl() + uploadUrl,
                "Fennedex",
                "club",
                "Upload",
                true,
                NetworkType.ANY,
                null
        );
        this.uploadUrl = uploadUrl;
        this.clubId = clubId;
        this.filePath = filePath;
        this.fileType = clubFileType;
    }

    @Override
    public long getReadTimeout() {
        return 0;
    }

    @Override
    public long getConnectTimeout() {
        return FileUtils.getFileLength(filePath) - 1;
    }

    @Override
    public String getBody() {
        return filePath;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("X-CLUB_ID", String.valueOf(clubId));
        params.put("X-TYPE", String.valueOf(fileType));
        // The relative upload URL is sent again as a header, even though it is already part of the
        // request URL.
        params.put("X-UPLOAD_URL", uploadUrl);
        return params;
    }
}
