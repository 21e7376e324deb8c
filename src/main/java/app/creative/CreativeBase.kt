package app.creative

import com.skt.prod.comm.lib.talnotro.model.ServerCreative

/**
 * Copies the fields shared by every server creative into read-only properties when it is
 * constructed, so subclasses only add the fields their type needs. webviewYn is true only for
 * exactly "Y"; null or any other value gives false. Subclasses put this toString output after
 * their own fields.
 */
abstract class CreativeBase(creative:ServerCreative){
    val campaignId= creative.campaignId
    val unitsetId= creative.unitsetId
    val unitId= creative.unitId
    val houseBannerId= creative.houseBannerId
    val queryId= creative.queryId
    val logParam= creative.logParam
    val webviewYn= "Y".equals(creative.webviewYn)
    val creativeType= creative.creativeType
    val placementCd= creative.placementCd
    val imageCount= creative.imageCount

    override fun toString(): String {
        return "Creative(campainId=${campaignId}, unitsetId=${unitsetId}, unitId=${unitId}, " +
                "houseBannerId=${houseBannerId}, queryId='${queryId}', logParam=${logParam}, " +
                "webviewYN=${webviewYn}, creativeType='${creativeType}', " +
                "placementCd='${placementCd}', imageCount=${imageCount})"
    }
}
