/*
 * Binds one backup set to a list row: its name, formatted total size, last upload date formatted
 * in the Korean locale, and one count line for each data category. Taps on the row and on its more
 * icon are passed to an ItemCallback, which may be null. Each reuse of the holder needs bind to
 * run again, because bind resets the click listeners and every category view's visibility.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.phone.PhoneDataHolder
import app.common.CollectionUtil
import app.phonedata.restore.PhoneDataBackupFragment
import app.ui.dialog.OptionBottomSheet
import app.util.Utilities
import app.util2.DateTimeUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.PhoneData
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

class PhoneDataItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootView: View = itemView.findViewById(R.id.cl_phone_data_item_root)
    val displayNameView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_display_name)
    val sizeView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_size)
    val descriptionView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_description)
    val moreView: View = itemView.findViewById(R.id.iv_phonedata_list_item_more)

    val contactView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_contact)
    val messageView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_message)
    val phoneView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_phone)
    val calendarView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_calendar)
    val alarmView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_alarm)
    val bellView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_bell)
    val wallpaperView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_wallpaper)
    val settingView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_setting)
    val bookmarkView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_bookmark)
    val appListView: TextView = itemView.findViewById(R.id.tv_phonedata_list_item_applist)

    /**
     * The click lambdas capture this call's data and holderCallback, so a recycled row reports the
     * item it shows now.
     */
    fun bind(dataHolder: PhoneDataHolder, holderCallback: ItemCallback?) {
        val data = dataHolder.data
        displayNameView.text = data.displayName
        sizeView.text = Utilities.formatFileSize(data.totalSize)
        // lastUploadDate goes into Date(long), so it is read as milliseconds since the epoch.
        descriptionView.text = DateTimeUtils.format(Date(data.lastUploadDate), itemView.context.getString(R.string.phonedata_backup_data_date_format_and), Locale.KOREA)
        moreView.setOnClickListener {
            // A null callback makes the tap do nothing. The fragment's callback records the item
            // before it shows the option menu.
            holderCallback?.showContextMenu(data, it)
        }
        rootView.setOnClickListener {
            // The fragment's callback starts a restore of this item.
            holderCallback?.onClick(data)
        }

        // item count per category, hidden when the category is absent
        bindItem(data.items, 0, contactView)
        bindItem(data.items, 1, messageView)
        bindItem(data.items, 2, phoneView)
        bindItem(data.items, 10, calendarView)
        bindItem(data.items, 20, alarmView)
        bindItem(data.items, 21, bellView)
        bindItem(data.items, 22, wallpaperView)
        bindItem(data.items, 23, settingView)
        bindItem(data.items, 12, bookmarkView)
        bindItem(data.items, 13, appListView)
    }

    /**
     * Takes the first item whose itemType matches, and ignores later items of the same type. The
     * label comes from CollectionUtil.typeTitleResId(itemType). The count uses US grouping, so
     * 1234 shows as 1,234.
     */
    fun bindItem(items: List<PhoneData.Item>, itemType: Int, view: TextView) {
        val item = items.firstOrNull { it.itemType == itemType }
        if (item != null) {
            view.visibility = View.VISIBLE
            view.text = itemView.context.getString(R.string.phonedata_item_count_format_grids,
                itemView.context.getString(CollectionUtil.typeTitleResId(itemType)), NumberFormat.getNumberInstance(Locale.US).format(item.count))
        } else {
            // GONE rather than INVISIBLE, so an absent category takes no space. Setting it here
            // also clears visibility left over from a recycled row.
            view.visibility = View.GONE
        }
    }

    /**
     * Both methods receive the PhoneData from the most recent bind of the row.
     */
    interface ItemCallback {
        fun onClick(data: PhoneData)

        fun showContextMenu(data: PhoneData, anchorView: View)
    }
}
