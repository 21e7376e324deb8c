/*
 * Sets up an upload to the folder storage URL with the "resource" target, passing every upload
 * setting unchanged to BaseUploadApi. It adds only a disk identifier to the parameters.
 */
package app.cloud.api.file;

import app.cloud.api.request.BaseUploadApi;
import app.cloud.network.NetworkType;
import app.upload.listener.ProgressListener;

import e.a.a.a.config.AppConfig;

import java.util.HashMap;

/**
 * 디스크 업로드시 Header 사용한 API
 */
public class DiskUploadApi extends BaseUploadApi {
    public final long diskId;

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> headers = super.getParams();
        // Builds on the map the base class produced, so base parameters are kept. The disk id is
        // added as text under X-DISK_ID, replacing any base entry with that key.
        headers.put("X-DISK_ID", String.valueOf(diskId));
        return headers;
    }

    public DiskUploadApi(long diskId, String service, String action, long folderId, String filePath, boolean autoUpload, boolean autoCategorize, boolean backUpByMinute, long modifiedDate, long sortDate, long autoStart, long autoEnd, boolean skipDupCheck, NetworkType networkType, ProgressListener listener, long startOffset, long length) {
        super(AppConfig.getFolderStorageUrl(), service, "resource", action, folderId, filePath, autoUpload, autoCategorize, backUpByMinute, modifiedDate, sortDate, autoStart, autoEnd, skipDupCheck, networkType, listener, startOffset, length);
        this.diskId = diskId;
    }

}
