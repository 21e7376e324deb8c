/*
 * A header bar inflates a layout holding search, bookmark and filter icons plus a title, hides
 * each icon whose style flag is not set, and reports icon taps through one callback as a
 * FilterType. Each icon gets an IconClickListener that holds a fixed type code and a reference
 * back to this view. The listener looks up the owner's itemClickListener only when a tap happens,
 * so the callback can be set or replaced at any time after construction.
 */
package com.skt.prod.cloud.activities.base

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.base.activity.FilterType
import app.databinding.AppStyleable
import com.skt.prod.cloud.R

class GNBHeaderView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    // Read on every tap; while null, taps do nothing.
    var itemClickListener: ((FilterType) -> Unit)? = null

    private val searchView: ImageView

    private val bookmarkView: ImageView

    private val filterView: ImageView

    private val titleView: TextView

    init {
        val inflateService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        // With a null root, the layout root's own layout_ attributes are not applied; the result
        // is added as a child below.
        val v = (inflateService as LayoutInflater).inflate(R.layout.gnb_header, null)
        searchView = v.findViewById<ImageView>(R.id.iv_gnb_header_search).apply {
            setOnClickListener(IconClickListener(0, this@GNBHeaderView))
        }
        bookmarkView = v.findViewById<ImageView>(R.id.iv_gnb_header_bookmark).apply {
            setOnClickListener(IconClickListener(1, this@GNBHeaderView))
        }
        filterView = v.findViewById<ImageView>(R.id.iv_gnb_header_filter).apply {
            setOnClickListener(IconClickListener(2, this@GNBHeaderView))
        }
        titleView = v.findViewById(R.id.tv_gnb_header_title)
        addView(v)

        // Each flag defaults to false, so an icon is shown only when its attribute is explicitly
        // true; a missing bookmark flag leaves the bookmark icon GONE.
        val a: TypedArray = context.theme.obtainStyledAttributes(
                attrs,
                AppStyleable.GNBHeaderView,
                0, 0)
        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            // Styleable indices: 0 title text, 1 bookmark icon, 3 filter icon, 4 search icon
            if (!a.getBoolean(1, false)) {
                bookmarkView.visibility = View.GONE
            }
            if (!a.getBoolean(4, false)) {
                searchView.visibility = View.GONE
            }
            if (!a.getBoolean(3, false)) {
                filterView.visibility = View.GONE
            }
            // With no title attribute, the layout's own text stays.
            a.getString(0)?.let {
                titleView.text = it
            }
        } finally {
            a.recycle()
        }
    }

    // Changes only the enabled state; visibility set during init is untouched.
    fun setFilterViewEnable(enable: Boolean) {
        filterView.isEnabled = enable
    }

    // type: 0 search icon, 1 bookmark icon, 2 filter icon
    class IconClickListener(private val type: Int, private val owner: GNBHeaderView) : View.OnClickListener {
        override fun onClick(v: View) {
            // The codes come from init; any other code throws.
            when (type) {
                0 -> owner.itemClickListener?.run {
                    invoke(FilterType.SEARCH)
                }
                1 -> owner.itemClickListener?.run {
                    invoke(FilterType.BOOKMARK)
                }
                2 -> owner.itemClickListener?.run {
                    invoke(FilterType.FILTER)
                }
                else -> throw NullPointerException()
            }
        }

    }
}
