/*
 * Picks the CreativeBase subclass from webviewYn and creativeType. Webview creatives accept
 * TEMPLATE or IMAGE_ONLY, and other creatives accept TEXT or IMAGE_AND_TEXT. Any other
 * combination, and any exception from a constructor such as a failed !! check, returns null. For
 * example, webviewYn "N" with "IMAGE_ONLY" gives null.
 */
package app.creative

import com.skt.prod.comm.lib.talnotro.model.ServerCreative

class CreativeFactory{
    companion object{
        /**
         * Returns null when the creative type is not supported or the creative is incomplete.
         */
        fun create(creative: ServerCreative): CreativeBase?{
            return try {
                // Compares with exactly "Y", the same test CreativeBase uses for its webviewYn
                // flag.
                if(creative.webviewYn=="Y") {
                    when(creative.creativeType){
                        "TEMPLATE",
                        "IMAGE_ONLY" -> WebViewCreative(creative)

                        else -> {
                            throw RuntimeException("not handling creativeType ${creative.creativeType}")
                        }
                    }
                } else {
                    when(creative.creativeType){
                        "TEXT" -> TextCreative(creative)

                        "IMAGE_AND_TEXT" -> ImageAndTextCreative(creative)

                        else -> {
                            throw RuntimeException("not handling creativeType ${creative.creativeType}")
                        }
                    }
                }
            }catch(e: Exception){
                null
            }
        }
    }
}
