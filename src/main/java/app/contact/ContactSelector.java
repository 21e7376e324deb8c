/*
 * Holds the loaded contacts, the ordered selection and groups of unique data keyed by int.
 * setSelected enforces selectionLimit, refreshes each subscriber and reports the selection
 * newest-first to the listener. setUniqueData replaces one group and then recomputes dimming,
 * which under DIM disables any contact found by findKeyOf.
 */
package app.contact;

import android.util.SparseArray;

import app.util2.CharSequenceUtil;

import com.skt.prod.cloud.model.ContactItem;
import com.skt.prod.cloud.model.share.BaseContactData;
import com.skt.prod.cloud.model.share.UniqueContactData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactSelector {
    public final ArrayList<ContactItem> contacts = new ArrayList<>();
    /**
     * Insertion order is kept, so a reversed copy lists the newest pick first.
     */
    public final LinkedHashSet<ContactItem> selectedContacts = new LinkedHashSet<>();
    public SelectionListener selectionListener;

    public enum DimMode {
        HIDE, DIM
    }
    public interface SelectionListener {
        /**
         *
         * @param contactList 선택된 연락처. 역순으로 정렬됨
         * @param addedIndex 변경 시 추가된 아이템의 번호. 없으면 -1
         * @param removedIndex 변경 시 제거된 아이템의 번호. 없으면 -1
         */
        public void onSelectionChanged(List<ContactItem> contactList, int addedIndex, int removedIndex);
        public void onSelectionLimitReached();
    }

    public ContactSelector(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public List<ContactItem> getContacts() {
        return Collections.unmodifiableList(contacts);
    }

    /**
     * Every item is first reset to enabled, so under HIDE nothing is disabled. Under DIM an item
     * is disabled exactly when some group contains it.
     */
    public final void updateDimState() {
        for (ContactItem item : contacts) {
            item.enabled = true;
            if (dimMode == DimMode.DIM) {
                item.enabled = findKeyOf(item) == -1;
            }
        }
    }

    public boolean setSelected(ContactItem item, boolean selected) {
        if (item == null) {
            return false;
        }
        if (selected) {
            if (!selectedContacts.contains(item)){
                // The limit applies only to new items; re-adding a selected item returns true with
                // no callback.
                if (selectedContacts.size() >= selectionLimit) {
                    selectionListener.onSelectionLimitReached();
                    return false;
                }
                selectedContacts.add(item);
                for(Refreshable subscriber : subscribers) {
                    subscriber.refreshIndex();
                }
                List<ContactItem> contactList = new ArrayList<>(this.selectedContacts);
                Collections.reverse(contactList);
                // The new item is last in insertion order and therefore first after reversal, so
                // addedIndex is always 0.
                selectionListener.onSelectionChanged(contactList,0, -1);
            }
        } else {
            if (selectedContacts.contains(item)) {
                List<ContactItem> contactList = new ArrayList<>(this.selectedContacts);
                Collections.reverse(contactList);
                // The index is taken before removal. For example, selection a, b, c reverses to c,
                // b, a; removing b gives index 1 and the list c, a.
                int index = contactList.indexOf(item);
                selectedContacts.remove(item);
                contactList.remove(index);
                for(Refreshable subscriber : subscribers) {
                    subscriber.refreshIndex();
                }
                selectionListener.onSelectionChanged(contactList, -1, index);
            }
        }
        // Returns false only for a null item or a reached limit; no-op cases return true.
        return true;
    }

    public boolean isSelected(ContactItem item) {
        return item != null && selectedContacts.contains(item);
    }

    public int selectionLimit;

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    /**
     * Maps each key to its set of unique name, value and type entries.
     */
    public final SparseArray<Set<UniqueContactData>> uniqueDataByKey = new SparseArray<>();
    public ContactSelector.DimMode dimMode = ContactSelector.DimMode.DIM;
    void setUniqueData(int key, Collection<BaseContactData> data) {
        Set<UniqueContactData> uniqueContactDataSet = uniqueDataByKey.get(key);
        if (uniqueContactDataSet == null) {
            uniqueContactDataSet = new HashSet<>();
            uniqueDataByKey.put(key, uniqueContactDataSet);
        }
        // Any existing set for the key is cleared and refilled, so each call replaces only that
        // group.
        uniqueContactDataSet.clear();
        if (data != null) {
            for (BaseContactData d : data) {
                String name = d.nickname;
                String phoneNumber = d.phoneNumber;
                String email = d.email;
                // Each entry contributes up to two items, the phone flagged true and the email
                // flagged false; empty values are skipped.
                if (!CharSequenceUtil.isEmpty(phoneNumber)) {
                    uniqueContactDataSet.add(new UniqueContactData(name, phoneNumber, true));
                }
                if (!CharSequenceUtil.isEmpty(email)) {
                    uniqueContactDataSet.add(new UniqueContactData(name, email, false));
                }
            }
        }
        updateDimState();
        for(Refreshable subscriber : subscribers) {
            subscriber.reloadItems();
        }
    }

    public int findKeyOf(ContactItem item) {
        // SparseArray keeps keys ascending, so an item found in several groups returns the
        // smallest key.
        for (int i = 0; i < uniqueDataByKey.size(); ++i) {
            Set<UniqueContactData> items = uniqueDataByKey.valueAt(i);
            if (items.contains(item)) {
                return uniqueDataByKey.keyAt(i);
            }
        }
        return -1;
    }
    /**
     * Adapters registered by the activity for refresh and reload calls.
     */
    public final Set<Refreshable> subscribers = new HashSet<>();
}
