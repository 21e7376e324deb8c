package app.cache.listener.marker;

import org.json.JSONObject;

/**
 * Where the crash handler sends its reports: it keeps the count of held-back repeats (saved mode)
 * and when the last report went out (saved time), and sends one report.
 */
public interface ResultMarker
{
    int getSavedMode();

    long getSavedTime();

    void setSavedMode(int mode);

    void setSavedTime(long time);

    /** Sends the report; 0 means it was accepted. */
    Integer send(JSONObject deviceInfo, String crashLog);
}
