/*
 * Plain holder that only keeps references to the dummy banner view and the auto suggestion view.
 */
package app.story.feed.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R

class DummyBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
    val bannerView = view.findViewById<View>(R.id.view_dummy_banner)
    val autoSuggestionView = view.findViewById<View>(R.id.auto_suggestion)
}
