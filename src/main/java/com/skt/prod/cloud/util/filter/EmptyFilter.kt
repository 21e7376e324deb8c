package com.skt.prod.cloud.util.filter

import androidx.annotation.Keep
import app.filter2.FilterFactory

/**
 * Filter factory that produces no filter.
 */
@Keep
class EmptyFilter : FilterFactory() {

    /**
     * Nothing? allows only null, so this factory never returns a filter.
     */
    override fun createFilter(): Nothing? = null

}
