package app.stat.api;

import org.json.JSONObject;

/**
 * What the statistics engine (com.skt.prod.lib.stat.StatManager) needs from the app: the senders
 * of each kind of log, which return the server's result code (0 is success), and the facts that
 * go into every log.
 */
public interface StatObserver {

    int sendClientUsageLog(JSONObject params);

    int sendSearchClickLog(JSONObject params);

    int sendStoryUsageLog(JSONObject params);

    int sendThumbnailClickLog(JSONObject params);

    /** 1 on a Korean carrier's network, 0 otherwise. */
    int getNetworkState();

    /** Whether logs go to the stage server. */
    boolean isStage();

    String getLocale();

    String getVersion();

    String getClientKey();

    String getClientName();

    int getPlatformId();

    String getProductName();
}
