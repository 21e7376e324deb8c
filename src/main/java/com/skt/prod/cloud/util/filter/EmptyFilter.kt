package com.skt.prod.cloud.util.filter

import androidx.annotation.Keep
import app.filter2.FilterFactory
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Filter factory for "no filter": GPUImage's base filter, which draws the image unchanged.
 */
@Keep
class EmptyFilter : FilterFactory() {

    override fun createFilter(): GPUImageFilter = GPUImageFilter()

}
