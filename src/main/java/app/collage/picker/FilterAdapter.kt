/*
 * Shows a fixed row of eleven filters. Setting selectedFilter rebinds all rows. Each bind copies
 * the shared listener and optional background color into the holder and marks the row selected
 * when its filter equals selectedFilter. The check mark pops in only when a row turns from
 * unselected to selected. The adapter does not change the selection when a row is tapped; the
 * listener's owner must set selectedFilter.
 */
package app.collage.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.core.view.ViewCompat
import app.collage.holder.FilterSelectListener
import app.collage.holder.FilterViewHolder
import app.filter2.FilterFactory
import app.story.util.getFilterNameResId
import app.story.util.getFilterThumbnailResId
import com.skt.prod.cloud.R
import com.skt.prod.cloud.util.filter.CharcoalFilter
import com.skt.prod.cloud.util.filter.CoconutFilter
import com.skt.prod.cloud.util.filter.EmptyFilter
import com.skt.prod.cloud.util.filter.GrapeFilter
import com.skt.prod.cloud.util.filter.LemonFilter
import com.skt.prod.cloud.util.filter.LimeFilter
import com.skt.prod.cloud.util.filter.MangoFilter
import com.skt.prod.cloud.util.filter.MelonFilter
import com.skt.prod.cloud.util.filter.PeachFilter
import com.skt.prod.cloud.util.filter.PlumFilter
import com.skt.prod.cloud.util.filter.StrawberryFilter

class FilterAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * List order fixes each filter's position, and index 0 is the fallback selection.
     */
    val filters: List<FilterFactory> = mutableListOf(EmptyFilter(), LemonFilter(), MelonFilter(), PeachFilter(), MangoFilter(), PlumFilter(), CoconutFilter(), GrapeFilter(), LimeFilter(), StrawberryFilter(), CharcoalFilter())
    // Falls back to the first filter when nothing has been selected yet.
    var selectedFilter: FilterFactory? = null
        get() = field ?: filters[0]
        set(filter) {
            field = filter
            // A full rebind is needed because both the old and the new selected rows must update
            // their check marks.
            notifyDataSetChanged()
        }
    var listener : FilterSelectListener? = null
    /**
     * Zero leaves the row layout's own background, so a fully transparent color cannot be applied
     * through this field.
     */
    var backgroundColor = 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_collage_filter, parent, false))
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FilterViewHolder
        if (backgroundColor != 0)
            viewHolder.rootView.setBackgroundColor(backgroundColor)

        val filter = filters[position]
        viewHolder.listener = listener
        viewHolder.selected = selectedFilter == filter
        viewHolder.filter = filter
        viewHolder.thumbnail.setImageResource(getFilterThumbnailResId(filter))
        viewHolder.nameView.setText(getFilterNameResId(filter))

        val check = if (viewHolder.selected) View.VISIBLE else View.GONE
        // Example: setting selectedFilter to the fourth filter rebinds every row. Row 3's check
        // goes from GONE to VISIBLE and animates, rows already showing a check do not replay it,
        // and all other rows stay GONE.
        val animate = viewHolder.checkView.visibility == View.GONE && check == View.VISIBLE
        viewHolder.checkView.visibility = check
        if (animate) {
            // Starts enlarged so the overshoot animation settles back to normal size over 250 ms.
            viewHolder.checkView.scaleX = 1.2f
            viewHolder.checkView.scaleY = 1.2f
            ViewCompat.animate(viewHolder.checkView)
                    .scaleX(1f).scaleY(1f)
                    .setDuration(250)
                    .setInterpolator(OvershootInterpolator())
                    .start()
        }
    }

    override fun getItemCount(): Int {
        return filters.size
    }
}
