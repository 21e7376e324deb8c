/*
 * Selectable wrapper for one phone data entry that also tracks its transfer progress, any transfer
 * error and a state that starts at WAIT. COMPARATOR orders entries by CollectionUtil's sort order.
 */
package app.backup.phone

import app.backup.apps.TransferError
import app.base.activity.SelectableItem
import com.skt.prod.cloud.model.PhoneData

class PhoneDataItem(item: PhoneData.Item) : SelectableItem<PhoneData.Item>(item) {
    @JvmField
    var progress = 0

    @JvmField
    var transfer: TransferError? = null

    @JvmField
    var state: State = State.WAIT

    fun setItemState(state: State) {
        this.state = state
    }

    enum class State {
        WAIT,
        PROGRESS,
        UPLOAD,
        DOWNLOAD,
        COMPLETE,
        FAILURE
    }

    companion object {
        @JvmField
        val COMPARATOR: Comparator<PhoneDataItem> = ItemComparator
    }
}
