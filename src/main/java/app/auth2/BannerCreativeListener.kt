package app.auth2

import app.creative.CreativeBase
import app.creative.WebViewCreative
import app.talnotro.request.TalnoTroRequestManager

/**
 * Receives the creatives fetched for a banner request: the loaded list, or through [callback] a
 * null result when the fetch failed.
 */
interface BannerCreativeListener : TalnoTroRequestManager.CreativeListener {

    /** Where the banner's creative (or null) goes. */
    val callback: ResultCallback

    fun onCreativesLoaded(creativeList: List<CreativeBase>)

    fun interface ResultCallback {
        fun onResult(creative: WebViewCreative?)
    }
}
