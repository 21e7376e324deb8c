/*
 * Base class for share-folder requests: each subclass gives only its API code.
 */
package app.share.api;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

/**
 * 공유폴더 API 요청.
 */
public abstract class ShareApiRequest extends ContentResponseTask {

    public ShareApiRequest(String apiCode) {
        super(AppConfig.getShareApiUrl(), "Fennedex", "share", apiCode);
    }
}
