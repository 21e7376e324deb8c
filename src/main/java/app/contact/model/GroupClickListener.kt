package app.contact.model

import android.app.Activity
import android.view.View
import com.skt.prod.cloud.activities.phone.PhoneDataContactGroupsActivity
import com.skt.prod.cloud.activities.phone.PhoneDataContactsActivity

internal class GroupClickListener(private val owner: PhoneDataContactGroupsActivity.GroupViewHolder, private val contact: ContactIndex.GroupEntry) : View.OnClickListener {
	/**
	 * Shows this entry's group contacts by group name, using the activity the holder's view belongs to.
	 */
	override fun onClick(view: View) {
		PhoneDataContactsActivity.startWithGroup(owner.itemView.context as Activity, contact.groupName)
	}
}
