package app.share.api.result;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;

import app.net.task.ApiResult;

/**
 * One page of the shared folder list: the server's answer, the folders of the page and whether
 * more pages follow.
 */
public class SharedFolderListResult {
    public final ApiResult response;
    public final List<FileData> items;
    public final boolean hasMore;

    public SharedFolderListResult(ApiResult response, List<FileData> items, boolean hasMore) {
        this.response = response;
        this.items = items != null ? items : new ArrayList<FileData>();
        this.hasMore = hasMore;
    }
}
