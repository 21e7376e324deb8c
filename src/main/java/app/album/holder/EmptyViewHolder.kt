/*
 * Holder with no fields or behaviour beyond wrapping its given view.
 */
package app.album.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
