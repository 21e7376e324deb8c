package app.filter2

import image.gpu.Filter

/**
 * Base type for factories that build a Filter on each call.
 */
abstract class FilterFactory {
    abstract fun createFilter(): Filter
}
