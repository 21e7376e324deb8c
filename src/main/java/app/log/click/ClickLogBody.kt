/*
 * Builds a click log body as a single map that Gson writes under CLICK, holding the time, event
 * code, type 2, then the search parameters.
 */
package app.log.click

import com.google.gson.annotations.SerializedName

class ClickLogBody(
    clickYmdt: String, // 년월일시분초
    clickCD: String, // 이벤트코드
    searchLogParam: HashMap<String, Any>
) {
    @SerializedName("CLICK") val click: HashMap<String, Any> = HashMap()

    init {
        click["CLICK_YMDT"] = clickYmdt
        click["CLICK_CD"] = clickCD
        click["CLICK_TYPE"] = 2
        // Added last, so search parameters with the same key replace the values set above.
        click.putAll(searchLogParam)
    }
}
