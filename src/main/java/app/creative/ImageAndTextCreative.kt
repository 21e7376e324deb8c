package app.creative

import com.skt.prod.comm.lib.talnotro.model.ServerCreative

/**
 * Needs non-null sizeInfo, imageUrl, text and landingUrl; if any is null the constructor throws,
 * and CreativeFactory returns null.
 */
class ImageAndTextCreative(creative: ServerCreative): CreativeBase(creative){
    val sizeInfo= creative.sizeInfo!!
    val imageUrl= creative.imageUrl!!
    val text= creative.text!!
    val landingUrl= creative.landingUrl!!

    override fun toString(): String{
        return "ImageAndTextCreative(sizeInfo='${sizeInfo}', imageUrl='${imageUrl}', " +
                "text='${text}', landingUrl='${landingUrl}')\n${super.toString()}"
    }
}
