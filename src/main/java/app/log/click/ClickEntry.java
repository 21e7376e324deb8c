/*
 * Holds one click log record as immutable public fields. Gson @SerializedName fixes their JSON
 * keys, so renaming a Java field leaves the output unchanged.
 */
package app.log.click;

import com.google.gson.annotations.SerializedName;

public class ClickEntry {
    @SerializedName("PAGE_CD")
    public final String pageCd;

    @SerializedName("CLICK_TM")
    public final String clickTime;

    @SerializedName("SESSION_ID")
    public final String sessionId;

    @SerializedName("CLICK_CD")
    public final String clickCd;

    @SerializedName("CLICK_ACTION_CD")
    public final String clickActionCd;

    @SerializedName("FUNC_CD")
    public final String funcCd;

    @SerializedName("FUNC_FROM_CD")
    public final String funcFromCd;

    @SerializedName("CONTENT_RANK")
    public final String contentRank;

    @SerializedName("CONTENT_ID")
    public final String contentId;

    /**
     * The parameters come in a different order from the fields, and sessionId is last here, so
     * callers must follow this parameter order. Every value, null included, is stored unchanged.
     */
    public ClickEntry(String pageCd, String clickTime, String clickCd, String clickActionCd,
                      String funcCd, String funcFromCd,
                      String contentRank, String contentId, String sessionId) {

        this.pageCd = pageCd;
        this.clickTime = clickTime;
        this.sessionId = sessionId;
        this.clickCd = clickCd;
        this.clickActionCd = clickActionCd;
        this.funcCd = funcCd;
        this.funcFromCd = funcFromCd;
        this.contentRank = contentRank;
        this.contentId = contentId;
    }
}
