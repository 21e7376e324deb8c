/*
 * Row view holder whose rows hold LabelItem values wrapped in SelectableItem.
 */
package app.transfer.list.holder

import android.view.View
import app.base.activity.SelectableItem
import app.club.ui.holder.RowViewHolder
import app.ui.label.model.LabelItem

class LabelViewHolder(itemView: View) : RowViewHolder<LabelItem, SelectableItem<LabelItem>>(itemView)
