package app.contact.model

import android.view.View
import com.skt.prod.cloud.activities.phone.PhoneDataContactGroupsActivity
import com.skt.prod.cloud.activities.phone.PhoneDataContactsActivity

internal class GroupClickListener(private val owner: PhoneDataContactGroupsActivity.GroupViewHolder, private val contact: ContactIndex.GroupEntry) : View.OnClickListener {
	/**
	 * Shows this entry's group contacts by group name, using the holder's outer activity.
	 */
	override fun onClick(view: View) {
		PhoneDataContactsActivity.showGroupContacts(owner.outer, contact.groupName)
	}
}
