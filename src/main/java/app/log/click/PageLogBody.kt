/*
 * Builds a page log body, a map written by Gson under CLICK with time and page code; search
 * parameters added last override equal keys.
 */
package app.log.click

import com.google.gson.annotations.SerializedName

class PageLogBody(
        clickYmdt: String, // 년월일시분초
        pageCd: String,
        searchLogParam : HashMap<String, Any>
) {
    @SerializedName("CLICK") val click: HashMap<String, Any> = HashMap()

    init {
        click["CLICK_YMDT"] = clickYmdt
        click["PAGE_CD"] = pageCd
        click.putAll(searchLogParam)
    }
}
