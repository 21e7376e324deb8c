package com.skt.prod.cloud.util.filter

import androidx.annotation.Keep
import app.filter2.FilterFactory
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter

/**
 * Filter factory for the charcoal filter: GPUImage's sketch filter, a grey pencil-on-paper look.
 */
@Keep
class CharcoalFilter : FilterFactory() {

    /**
     * Built in code instead of from a raw resource like the other filters.
     */
    override fun createFilter(): GPUImageFilter {
        return GPUImageSketchFilter()
    }

}
