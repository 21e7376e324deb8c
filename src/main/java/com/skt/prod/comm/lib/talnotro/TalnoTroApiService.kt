/*
 * Retrofit declarations for fetching the creatives of a page and for turning off a placement
 * within a unit set.
 */
package com.skt.prod.comm.lib.talnotro

import androidx.annotation.Keep
import app.auth4.ApiResponse
import com.skt.prod.comm.lib.talnotro.model.ServerCreativeList
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

@Keep
interface TalnoTroApiService {

    /**
     * Each placementCd value becomes a repeated query parameter, and a null searchKeyword or now
     * value is left out of the URL.
     */
    @GET("gateway/v1/creatives")
    fun getCreatives(
            @Query("pageCode") pageCode: String,
            @Query("searchKeyword") searchKeyword: String?,
            @Query("now") now: String?,
            @Query("placementCd") vararg placementCd:String
    ): ApiResponse<ServerCreativeList?>

    @POST("view/v1/unitset/{unitsetId}/placement/{placementCd}/off")
    fun postUnitSetOff(
        @Path("unitsetId") unitsetId: Long,
        @Path("placementCd") placementCd:String
    ): ApiResponse<Void?>
}
