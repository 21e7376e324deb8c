package app.stat.api;

/**
 * The stat events callers send through the application's stat service (StatManager).
 */
public interface StatApi {
    void logEvent(String page, String action, String type);

    void logEvent(String page, String action, String type, String contentRank, String contentId);

    void sendEvent(String page, String action, String type);
}
