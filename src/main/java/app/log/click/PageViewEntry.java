/*
 * Holds one page view record as immutable public fields: a page code, start and end times, and a
 * session id. Gson serializes them under the @SerializedName keys.
 */
package app.log.click;

import com.google.gson.annotations.SerializedName;

public class PageViewEntry {

    @SerializedName("PAGE_CD")
    public final String pageCd;

    @SerializedName("START_TM")
    public final String startTime;

    @SerializedName("END_TM")
    public final String endTime;

    @SerializedName("SESSION_ID")
    public final String sessionId;

    public PageViewEntry(String pageCd, String startTime, String endTime, String sessionId) {
        this.pageCd = pageCd;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sessionId = sessionId;
    }
}
