/*
 * Gson wrapper for the creatives array that getCreatives returns, left empty when the key is
 * absent.
 */
package com.skt.prod.comm.lib.talnotro.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ServerCreativeList {

    @SerializedName("creatives")
    val creatives: List<ServerCreative> = ArrayList<ServerCreative>()
}
