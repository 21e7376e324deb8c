/*
 * Wraps a PhoneData.Item as a selectable item and exposes one shared comparator, through
 * COMPARATOR, that orders items by their item type.
 */
package app.backup.phone

import app.base.activity.SelectableItem
import com.skt.prod.cloud.model.PhoneData

internal class PhoneItem(item: PhoneData.Item) : SelectableItem<PhoneData.Item>(item) {
    companion object {
        @JvmField val COMPARATOR: Comparator<PhoneItem> = PhoneItemComparator.INSTANCE
    }

    private class PhoneItemComparator : Comparator<PhoneItem> {
        companion object {
            val INSTANCE = PhoneItemComparator()
        }

        /**
         * Items sort in ascending order of their item type.
         */
        override fun compare(a: PhoneItem, b: PhoneItem): Int {
            // The result is negative when a has the smaller type: types 2 and 5 give -3, so 2
            // sorts first.
            return a.data.itemType - b.data.itemType
        }
    }
}
