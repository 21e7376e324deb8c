/*
 * Orders phone data items ascending by the sort order CollectionUtil gives their data.
 */
package app.backup.phone

import app.common.CollectionUtil

object ItemComparator : Comparator<PhoneDataItem> {
    override fun compare(lhs: PhoneDataItem, rhs: PhoneDataItem): Int {
        return CollectionUtil.sortOrder(lhs.data) - CollectionUtil.sortOrder(rhs.data)
    }
}
