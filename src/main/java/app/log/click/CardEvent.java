/*
 * Builds one card log record for Gson serialization and picks which fields to fill from the action
 * type. Display and play become exposure records that carry a start and end time. Any other action
 * becomes an action record that carries its own type and time.
 */
package app.log.click;

import com.google.gson.annotations.SerializedName;

public class CardEvent {

    @SerializedName("CARD_ID")
    public final long cardId;

    @SerializedName(value = "EXPOSURE_TP")
    public final String exposureType;

    @SerializedName(value = "CARD_TP")
    public final String cardType;

    @SerializedName(value = "ACTION_TP")
    public final String actionType;

    @SerializedName(value = "START_YMDT")
    public final String startTime;

    @SerializedName(value = "END_YMDT")
    public final String endTime;

    @SerializedName(value = "CREATION_TP")
    public final String creationType;

    @SerializedName(value = "ACTION_YMDT")
    public final String actionTime;

    public CardEvent(String actionType, String actionTime, long cardId, String cardType,
                     String creationType, String startTime) {
        this.cardId = cardId;
        this.cardType = cardType;
        this.creationType = creationType;
        // equals is called on actionType, so it must not be null, and the match is case-sensitive.
        // On display the span is a single instant: start and end are both set to actionTime.
        if (actionType.equals("display")) {//카드 표출시 로깅
            this.startTime = actionTime;
            this.endTime = actionTime;
            this.exposureType = "exposure";
            this.actionType = null;
            this.actionTime = null;
        } else if (actionType.equals("play")) {//재생시 로깅
            // Only this branch uses the startTime argument. For example, play with startTime "T1"
            // and actionTime "T2" gives START_YMDT T1, END_YMDT T2 and EXPOSURE_TP hits.
            this.startTime = startTime;
            this.endTime = actionTime;
            this.exposureType = "hits";
            this.actionType = null;
            this.actionTime = null;
        } else {//그 외 액션 로깅
            // The fields left null here are omitted from the JSON under Gson's default settings.
            this.actionType = actionType;
            this.actionTime = actionTime;
            this.exposureType = null;
            this.startTime = null;
            this.endTime = null;

        }
    }
}
