/*
 * Lists three filter kinds: BOOKMARK, SEARCH and FILTER.
 */
package app.base.activity

enum class FilterType {
    BOOKMARK, SEARCH, FILTER
}
