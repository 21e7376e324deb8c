/*
 * Builds, once at construction, a name-ordered contact list, a map from group name to that group's
 * contacts, and a list of groups with their contact counts. The init block first orders contacts
 * with a default-locale collator through CloudUtils.sortWith. It then files each contact under
 * every non-null group name it has, or under the empty name if it has none. Last, it derives one
 * GroupEntry per map key and orders the entries by name. A contact in two groups is counted in
 * both, so group counts can add up to more than the number of contacts.
 */
package app.contact.model

import app.util.CloudUtils
import java.text.Collator
import java.util.Locale

class ContactIndex(val contacts: ArrayList<ContactInfo>) {
    val contactsByGroup = HashMap<String, ArrayList<ContactInfo>>()
    val groups = ArrayList<GroupEntry>()

    // Empty names sort after all others
    class ContactNameComparator(val collator: Collator) : Comparator<ContactInfo> {
        // Names are compared as empty versus non-empty before the collator runs. For example, ""
        // against "Kim" returns 1, so the empty name goes last, and two empty names compare equal.
        override fun compare(o1: ContactInfo, o2: ContactInfo): Int =
            with(o1.displayName) {
                val value1 = this
                with(o2.displayName) {
                    when {
                        value1.isEmpty() && isEmpty() -> 0
                        value1.isEmpty() -> 1
                        isEmpty() -> -1
                        else -> collator.compare(value1, this)
                    }
                }
            }
    }

    class GroupNameComparator(val comparator: Comparator<String>) : Comparator<GroupEntry> {
        override fun compare(o1: GroupEntry, o2: GroupEntry): Int =
            comparator.compare(o1.groupName, o2.groupName)
    }

    class GroupEntry(val groupName: String, val count: Int)

    init {
        /**
         * The default locale decides collation, so the order follows the device language.
         */
        val collator = Collator.getInstance(Locale.getDefault())

        CloudUtils.sortWith(contacts, ContactNameComparator(collator))

        contactsByGroup.clear()
        contacts.forEach { contact ->
            with(contact.addressBook.group) {
                var hasGroup = false
                // A group name that appears twice in one contact's list adds that contact to the
                // bucket twice.
                forEach { groupName ->
                    if (groupName != null) {
                        addToGroup(groupName, contact)
                        hasGroup = true
                    }
                }

                // Contacts without any group go under the empty group name
                if (!hasGroup) {
                    addToGroup("", contact)
                }
            }
        }

        /**
         * HashMap iteration order is unspecified, so entries are gathered first and then sorted by
         * name.
         */
        groups.clear()
        contactsByGroup.forEach { entry ->
            groups.add(GroupEntry(entry.key, entry.value.size))
        }

        CloudUtils.sortWith(groups, GroupNameComparator(CollatorComparator(collator)))
    }

    /**
     * Creates the bucket the first time a name is seen. The lambda parameter named groups is the
     * new bucket, not the groups field. Calling this after init does not update groups or their
     * counts.
     */
    fun addToGroup(groupName: String, contact: ContactInfo) {
        (contactsByGroup[groupName] ?: run {
            ArrayList<ContactInfo>().also { groups ->
                contactsByGroup[groupName] = groups
            }
        }).add(contact)
    }
}
