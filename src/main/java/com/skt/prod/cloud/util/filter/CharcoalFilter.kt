package com.skt.prod.cloud.util.filter

import androidx.annotation.Keep
import image.gpu.b
import image.gpu.c
import app.filter2.FilterFactory

/**
 * Filter factory for the charcoal filter.
 */
@Keep
class CharcoalFilter : FilterFactory() {

    /**
     * Built in code instead of from a raw resource like the other filters.
     */
    override fun createFilter(): b {
        return c()
    }

}
