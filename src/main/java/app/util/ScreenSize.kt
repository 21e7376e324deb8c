@file:JvmName("ScreenSize")

package app.util

import android.content.Context

/**
 * Current width of the display in pixels, following the orientation.
 */
fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
