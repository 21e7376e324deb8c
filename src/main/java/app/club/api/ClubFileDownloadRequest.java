/*
 * Downloads a club file from the club storage URL plus the given path into filePath. getParams
 * builds the request headers: the club and type ids, optional user, content and password headers,
 * and a range header built from the bytes already present at filePath.
 */
package app.club.api;

import app.api.request.RangeTransferTask;
import app.cloud.network.NetworkType;
import app.upload.listener.ProgressListener;
import app.util2.CharSequenceUtil;
import app.util3.FileUtils;
import e.a.a.a.config.AppConfig;

import java.util.HashMap;

public class ClubFileDownloadRequest extends RangeTransferTask {

    public final long clubId;
    public final long type;
    public final long clubUserId;
    public final long clubContentId;
    public String filePath;
    public String password;

    public ClubFileDownloadRequest(String url, String filePath, long type, long clubId,
                                   long clubUserId, long clubContentId, String password,
                                   ProgressListener progressListener) {
        super(
                AppConfig.getClubStorageUrl() + url,
                "Fennedex",
                "club",
                "Download",
                false,
                NetworkType.ANY,
                progressListener
        );
        this.filePath = filePath;
        this.type = type;
        this.clubId = clubId;
        this.clubUserId = clubUserId;
        this.clubContentId = clubContentId;
        this.password = password;
    }

    /**
     * Returns the local target path, not file content.
     */
    @Override
    public String getBody() {
        return filePath;
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("X-CLUB_ID", String.valueOf(clubId));
        params.put("X-TYPE", String.valueOf(type));
        // A value of -1 marks an absent id, and the header is then left out. For example, a
        // clubUserId of 42 sends X-CLUB_USER_ID: 42.
        if (clubUserId != -1) {
            params.put("X-CLUB_USER_ID", String.valueOf(clubUserId));
        }

        if (clubContentId != -1) {
            params.put("X-CLUB_CONTENT_ID", String.valueOf(clubContentId));
        }

        // The current length of the local file is passed to addRangeHeader together with two zero
        // arguments. The range therefore depends on what is already on disk at the moment
        // getParams runs.
        long downloadedSize = FileUtils.getFileLength(filePath);
        addRangeHeader(params,0, 0, downloadedSize);

        // When CharSequenceUtil.isEmpty reports the password as empty, no X-PASSWORD header is
        // sent.
        if (!CharSequenceUtil.isEmpty(password)) {
            params.put("X-PASSWORD", password);
        }

        return params;
    }

    @Override
    public long getReadTimeout() {
        return 0;
    }

    @Override
    public long getConnectTimeout() {
        return 0;
    }
}
