/*
 * Maps a FilterFactory to its display-name string and thumbnail drawable resource IDs by checking
 * its concrete filter type. Both functions list the same ten filter classes in the same order. Any
 * other factory falls back to the normal name and the default thumbnail, so adding a filter means
 * adding a branch to both functions.
 */
package app.story.util

import app.filter2.FilterFactory
import com.skt.prod.cloud.R
import com.skt.prod.cloud.util.filter.CharcoalFilter
import com.skt.prod.cloud.util.filter.CoconutFilter
import com.skt.prod.cloud.util.filter.GrapeFilter
import com.skt.prod.cloud.util.filter.LemonFilter
import com.skt.prod.cloud.util.filter.LimeFilter
import com.skt.prod.cloud.util.filter.MangoFilter
import com.skt.prod.cloud.util.filter.MelonFilter
import com.skt.prod.cloud.util.filter.PeachFilter
import com.skt.prod.cloud.util.filter.PlumFilter
import com.skt.prod.cloud.util.filter.StrawberryFilter

/**
 * Holds the unqualified Java class names of the ten filters, in the same order as the branches
 * below; renaming a filter class changes the stored string.
 */
private val filterNames = arrayOf(
        LemonFilter::class.java.simpleName,
        MelonFilter::class.java.simpleName,
        PeachFilter::class.java.simpleName,
        MangoFilter::class.java.simpleName,
        PlumFilter::class.java.simpleName,
        CoconutFilter::class.java.simpleName,
        GrapeFilter::class.java.simpleName,
        LimeFilter::class.java.simpleName,
        StrawberryFilter::class.java.simpleName,
        CharcoalFilter::class.java.simpleName
)

/**
 * Matches by runtime type, so a subclass of a listed filter gets its parent's name, and the first
 * matching branch wins; every other FilterFactory gets filter_name_normal.
 */
fun FilterFactory.getNameTextResourceId(): Int =
    when (this) {
        is LemonFilter -> R.string.filter_name_lemon
        is MelonFilter -> R.string.filter_name_melon
        is PeachFilter -> R.string.filter_name_peach
        is MangoFilter -> R.string.filter_name_mango
        is PlumFilter -> R.string.filter_name_plum
        is CoconutFilter -> R.string.filter_name_coconut
        is GrapeFilter -> R.string.filter_name_grape
        is LimeFilter -> R.string.filter_name_lime
        is StrawberryFilter -> R.string.filter_name_strawberry
        is CharcoalFilter -> R.string.filter_name_charcoal
        else -> R.string.filter_name_normal
    }

/**
 * Uses the same type dispatch as getNameTextResourceId, with drawables numbered 1 to 10 in branch
 * order; unmatched factories get story_filterimg_default.
 */
fun FilterFactory.getThumbnailImageResourceId(): Int =
    when (this) {
        is LemonFilter -> R.drawable.story_filterimg_1_lemon
        is MelonFilter -> R.drawable.story_filterimg_2_melon
        is PeachFilter -> R.drawable.story_filterimg_3_peach
        is MangoFilter -> R.drawable.story_filterimg_4_mango
        is PlumFilter -> R.drawable.story_filterimg_5_plum
        is CoconutFilter -> R.drawable.story_filterimg_6_coconut
        is GrapeFilter -> R.drawable.story_filterimg_7_grape
        is LimeFilter -> R.drawable.story_filterimg_8_lime
        is StrawberryFilter -> R.drawable.story_filterimg_9_strawberry
        is CharcoalFilter -> R.drawable.story_filterimg_10_charcoal
        else -> R.drawable.story_filterimg_default
    }
