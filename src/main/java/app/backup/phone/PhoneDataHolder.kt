/*
 * Makes a PhoneData a selectable item, adding no members of its own.
 */
package app.backup.phone

import app.base.activity.SelectableItem
import com.skt.prod.cloud.model.PhoneData

class PhoneDataHolder(phoneData: PhoneData) : SelectableItem<PhoneData>(phoneData)
