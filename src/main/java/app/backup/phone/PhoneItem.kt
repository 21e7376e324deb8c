package app.backup.phone

import app.base.activity.SelectableItem
import com.skt.prod.cloud.model.PhoneData
import z.x.y_2

internal class PhoneItem(item: PhoneData.Item) : SelectableItem<PhoneData.Item>(item) {
    companion object {
        val COMPARATOR: Comparator<PhoneItem> = PhoneItemComparator.INSTANCE
    }

    private class PhoneItemComparator : Comparator<PhoneItem> {
        companion object {
            /**
             * A single shared instance serves every sort.
             */
            val INSTANCE = PhoneItemComparator()
        }

        /**
         * Items sort in ascending order of y_2.c applied to each item's data.
         */
        override fun compare(a: PhoneItem, b: PhoneItem): Int {
            return y_2.c(a.getData2()) - y_2.c(b.getData2())
        }
    }
}
