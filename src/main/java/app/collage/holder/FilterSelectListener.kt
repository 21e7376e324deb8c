/*
 * Callback through which a filter row reports the tapped filter.
 */
package app.collage.holder

import app.filter2.FilterFactory

interface FilterSelectListener {
    fun onFilterSelected(filter: FilterFactory)
}
