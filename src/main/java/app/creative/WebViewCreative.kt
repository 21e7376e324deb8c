package app.creative

import com.skt.prod.comm.lib.talnotro.model.ServerCreative

/**
 * Needs non-null sizeInfo and viewUrl, or construction throws. viewWidth and viewHeight start at
 * -1 and are mutable, so they can be set after construction.
 */
class WebViewCreative(creative: ServerCreative): CreativeBase(creative){
    val sizeInfo= creative.sizeInfo!!
    val viewUrl= creative.viewUrl!!
    var viewWidth= -1
    var viewHeight= -1

    override fun toString(): String{
        return "WebViewCreative(sizeInfo='${sizeInfo}', viewUrl='${viewUrl}')\n${super.toString()}"
    }
}
