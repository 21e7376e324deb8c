/*
 * Fixes the link API URL, "Fennedex" and "link" for every subclass's operation name.
 */
package app.cloud.link;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

public abstract class LinkApi extends ContentResponseTask {

    public LinkApi(String uri) {
        super(AppConfig.getLinkApiUrl(), "Fennedex", "link", uri);
    }
}
