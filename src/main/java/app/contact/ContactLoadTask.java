/*
 * Loads pickable contacts in the background and hands them to the activity's selector. Contacts
 * from the activity's own source come first. Device phone and email rows follow only when contact
 * permission is granted; they are queried sorted by display name and filtered by readContacts.
 * onPreExecute shows a blocking dialog whose cancel finishes the activity. onPostExecute dismisses
 * the dialog, replaces selector.contacts, recomputes dimming and reloads each subscriber.
 */
package app.contact;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;
import android.util.Log;

import com.skt.prod.cloud.model.ContactItem;

import app.permission2.PermissionManager;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PhoneNumbers;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.InputPatternChecker;

import java.util.ArrayList;
import java.util.List;

import app.common.CollectionUtil;

public class ContactLoadTask extends CancelableTask<Void, Void, List<ContactItem>> {
    public final ContactListActivity activity;

    public ContactLoadTask(ContactListActivity activity) {
        this.activity = activity;
    }
    @Override
    public List<ContactItem> doInBackground(Void... params) {
        List<ContactItem> contactItemList = new ArrayList<>();
        // Source contacts are added first, so they precede device contacts in the result.
        List<ContactItem> contactsFromKnownSource = activity.getContactSource().getContacts();
        if (!CollectionUtil.isEmpty(contactsFromKnownSource)) {
            contactItemList.addAll(contactsFromKnownSource);
        }
        // Without the permission, only the source contacts are returned.
        if (PermissionManager.isGranted(PermissionManager.contactsPermissions)) {
            Uri contactUri = ContactsContract.Data.CONTENT_URI;
            // These fill the two selection placeholders with the phone and email MIME types.
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            };
            ContentResolver contentResolver = activity.getContentResolver();
            int osLevel = Build.VERSION.SDK_INT;
            Cursor loadCursor;
            try {
                // Sorting by display name keeps rows with the same name adjacent, which
                // readContacts needs for its duplicate check.
                loadCursor = contentResolver.query(contactUri, ContactListActivity.CONTACT_PROJECTION, "mimetype = ? or mimetype = ?", projection, "display_name ASC", null);
            } catch (Exception e) {
                // Cancellation is rethrown as androidx's OperationCanceledException. Any other exception is rethrown unchanged.
                if(e instanceof OperationCanceledException) {
                    throw new androidx.core.os.OperationCanceledException();
                }
                throw e;
            }
            if (loadCursor != null) {
                // If reading fails, all device rows are dropped and only the source contacts are
                // returned. The cursor is closed in every case.
                try {
                    List<ContactItem> allContacts = readContacts(loadCursor);
                    if (!CollectionUtil.isEmpty(allContacts)) {
                        contactItemList.addAll(allContacts);
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("ContactSelectionActivity", "[loadContact][doInBackground]", e);
                    }
                } finally {
                    CommonUtils.closeQuietly(loadCursor);
                }
            }
        }
        return contactItemList;
    }

    @Override
    public void onPostExecute(List<ContactItem> result) {
        activity.dismissBlocking(this);
        super.onPostExecute(result);
        // A null result leaves the selector untouched.
        if (result != null) {
            ContactSelector selector = activity.selector;
            selector.contacts.clear();
            selector.contacts.addAll(result);
            // Dimming is recomputed because the list now holds new item objects.
            selector.updateDimState();
            for (Refreshable subscriber : selector.subscribers) {
                subscriber.reloadItems();
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        final ContactLoadTask task = this;
        activity.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        }, task);
    }

    /**
     * Keeps a row only if its value normalizes to a mobile number or is an email. Within a run of
     * adjacent rows that share a nickname, a row is skipped when its value already appeared in
     * that run. For example, rows A/x, A/x, A/y, B/x yield A/x, A/y, B/x.
     */
    public final List<ContactItem> readContacts(Cursor contactCursor) {
        // 현재 항목
        List<ContactItem> contactItems  = new ArrayList<>();
        //이전 항목의 이름
        String lastName;

        // Index in contactItems where the current run of same-name rows begins.
        int nameIndex = 0;

        lastName = null;
        while (contactCursor.moveToNext()) {// 반복문을 돌면서 번호 이름들을 리스트에 저장시킨다
            ContactItem contact = ContactItem.fromCursor(contactCursor);
            // phoneNumber holds either a phone number or an email address, so both checks run on
            // it.
            boolean isValid = contact != null && (InputPatternChecker.isMobile(PhoneNumbers.normalizeNumber(contact.phoneNumber)) || InputPatternChecker.isEmail(contact.phoneNumber));
            if (!isValid) {
                continue;
            }
            if (ValidatorUtil.equalsNullSafe(contact.nickname, lastName)) {
                boolean duplicated2 = false;
                // The scan covers only the current name run, not the whole list.
                for (int i = nameIndex, n = contactItems.size(); i < n; i++) {
                    if (ValidatorUtil.equalsNullSafe(contact.phoneNumber, contactItems.get(i).phoneNumber)) {
                        duplicated2 = true;
                        break;
                    }
                }
                if (duplicated2) {
                    continue;
                }
            } else {
                lastName = contact.nickname;
                nameIndex = contactItems.size();
            }
            contactItems.add(contact);
        }
        return contactItems;
    }
}
