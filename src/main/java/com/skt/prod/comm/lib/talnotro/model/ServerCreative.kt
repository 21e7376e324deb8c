/*
 * Gson-mapped creative record, kept by @Keep so that shrinking does not remove the class.
 */
package com.skt.prod.comm.lib.talnotro.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ServerCreative {

    @SerializedName("campaignId")
    var campaignId: Long = 0

    @SerializedName("viewUrl")
    var viewUrl: String? = null

    /**
     * The non-null defaults apply only when a key is absent, because the no-arg constructor runs
     * first. An explicit JSON null is still written into these fields by reflection.
     */
    @SerializedName("queryId")
    var queryId: String = ""

    @SerializedName("landingUrl")
    var landingUrl: String? = null

    @SerializedName("houseBannerId")
    var houseBannerId: Long = 0

    @SerializedName("unitId")
    var unitId: Long = 0

    @SerializedName("unitsetId")
    var unitsetId: Long = 0

    @SerializedName("displayText")
    var displayText: String? = null

    @SerializedName("webviewYn")
    var webviewYn: String = ""

    @SerializedName("text")
    var text: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("sizeInfo")
    var sizeInfo: String? = null

    /**
     * Numeric fields fall back to 0 when the key is missing from the response.
     */
    @SerializedName("imageCount")
    var imageCount: Int = 0

    @SerializedName("logParam")
    var logParam: String? = null

    @SerializedName("keyword")
    var keyword: String? = null

    @SerializedName("creativeType")
    var creativeType: String = ""

    @SerializedName("placementCd")
    var placementCd: String = ""
}
