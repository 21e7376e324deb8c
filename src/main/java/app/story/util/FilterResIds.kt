@file:JvmName("FilterResIds")

package app.story.util

import app.filter2.FilterFactory

/**
 * The label of a filter as a string resource (see FilterFactory.getNameTextResourceId).
 */
fun getFilterNameResId(filter: FilterFactory): Int = filter.getNameTextResourceId()

/**
 * The thumbnail of a filter as a drawable resource (see
 * FilterFactory.getThumbnailImageResourceId).
 */
fun getFilterThumbnailResId(filter: FilterFactory): Int = filter.getThumbnailImageResourceId()
