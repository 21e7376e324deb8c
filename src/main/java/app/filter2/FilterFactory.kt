/*
 * Abstract source of GPUImage filters; each subclass decides how createFilter builds one.
 */
package app.filter2

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter

abstract class FilterFactory {
    abstract fun createFilter(): Filter
}
