package app.creative

import com.skt.prod.comm.lib.talnotro.model.ServerCreative

/**
 * Needs non-null displayText and keyword; if either is null the constructor throws, and
 * CreativeFactory returns null.
 */
class TextCreative(creative:ServerCreative): CreativeBase(creative){
    val displayText= creative.displayText!!
    val keyword= creative.keyword!!

    override fun toString(): String{
        return "TextCreative(displayText='${displayText}', searchKeyword='${keyword}')\n${super.toString()}"
    }
}
