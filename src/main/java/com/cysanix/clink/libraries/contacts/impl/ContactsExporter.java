/*
 * Exports the device's address book into a ContactsItem, reporting progress, errors and the final
 * result through a ProgressNotifier. exportData first caches group ids and titles, then walks each
 * contact, each of its non-deleted raw contacts and each data row of those. Every data row goes
 * through parseDataRow, which fills one AddressBook per contact; lunar events branch off to
 * addLunarEvent. Once all raw contacts of a contact are read, removeEmptyFields nulls unused parts
 * and isBookEmpty decides whether the book is kept. The cancelRequested flag, set by canceled, is
 * polled at every loop level so an export can stop between rows.
 */
package com.cysanix.clink.libraries.contacts.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.SparseArray;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.contacts.AddressBook;
import com.cysanix.clink.libraries.contacts.AddressData;
import com.cysanix.clink.libraries.contacts.AddressType;
import com.cysanix.clink.libraries.contacts.ContactsConstants;
import com.cysanix.clink.libraries.contacts.ContactsItem;
import com.cysanix.clink.libraries.contacts.EventData;
import com.cysanix.clink.libraries.contacts.ImData;
import com.cysanix.clink.libraries.contacts.OrganizationData;
import com.cysanix.clink.libraries.contacts.PhoneType;
import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.Manufacturer;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.lang.reflect.Field;

/**
 * Holds per-export state in public fields: the group title cache and the manufacturer are filled
 * by exportData and then read by parseDataRow and addLunarEvent, so those helpers depend on
 * exportData having run first.
 */
public class ContactsExporter implements IContactsExporter {

    private final static String LOG_TAG = "ContactsExporter";

    /**
     * Used only by the constructor, to get the resolver, and by exportData, to build DeviceInfo.
     */
    public Context context;

    /**
     * Taken once in the constructor; getItemsCount reports -1 if it is ever null.
     */
    public ContentResolver contentResolver;

    /**
     * Volatile so that a canceled call made on another thread is seen by the export loops without
     * extra locking.
     */
    public volatile boolean cancelRequested = false;

    /**
     * Queried by exportData and getItemsCount, so both count and walk the same set of contacts.
     */
    public Uri contactsUri;

    /**
     * Filtered per contact by contact id and a zero deleted flag.
     */
    public Uri rawContactsUri;

    /**
     * Filtered per raw contact by its raw contact id.
     */
    public Uri dataUri;

    /**
     * Maps group row id to title; filled at the start of exportData and read for group membership
     * rows. It is not cleared between exports, so a repeated group id overwrites its earlier
     * title.
     */
    public SparseArray<String> groupTitles;

    /**
     * Stays null until exportData sets it, in which case parseDataRow and addLunarEvent take none
     * of their manufacturer-specific branches.
     */
    public Manufacturer manufacturer;

    /**
     * Only stores collaborators and creates an empty group cache; no query runs until exportData.
     */
    public ContactsExporter(final Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
        contactsUri = ContactsConstants.CONTACTS_URI;
        rawContactsUri = ContactsConstants.RAW_CONTACTS_URI;
        dataUri = ContactsConstants.DATA_URI;
        groupTitles = new SparseArray<String>();
    }

    /**
     * Returns the filled ContactsItem only when at least one book was kept; every other path
     * returns null. The cancel paths return without calling notifier.complete.
     */
    @Override
    public ComponentItems exportData(final IProgressListener listener) {
        Cursor addressBookCursor = null;

        // Every error, progress and completion call below goes through this notifier to the
        // caller's listener.
        final ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.CONTACTS, UDM.PROGRESS_TYPE.BACKUP, listener);

        ContactsItem addressBooks = null;
        int totalCount = 0;
        int processedCount = 0;

        // SQL gives AND precedence over OR, so a group passes when its system_id differs from the
        // argument, or when system_id is null and it is not marked deleted.
        final String groupSel = "system_id != ? OR system_id IS NULL AND deleted != 1";

        final String[] groupArgs = {
            "Contacts"
        };

        // This query runs outside the main try block, so an exception thrown here reaches the
        // caller of exportData directly.
        final Cursor groupCursor = contentResolver.query(Groups.CONTENT_URI, null, groupSel, groupArgs, null);

        if (groupCursor == null) {
            MLog.e("Contacts", "Cannot access to Group DB");
        } else {
            if (!groupCursor.moveToFirst()) {
                MLog.i("Contacts", "This phone has not group");
                closeCursor(groupCursor);
            } else {
                // After a successful moveToFirst the count is at least one, so the else branch
                // below only logs and closes.
                if (groupCursor.getCount() > 0) {
                    // The loop condition checks isClosed first, so a cursor closed inside the body
                    // ends the loop instead of being advanced.
                    do {
                        try {
                            // The long row id is narrowed to int because SparseArray keys are
                            // ints; group membership rows are looked up with an int parsed from
                            // DATA1.
                            final int id = (int) groupCursor.getLong(groupCursor.getColumnIndex(Groups._ID));
                            final String title = groupCursor.getString(groupCursor.getColumnIndex(Groups.TITLE));

                            groupTitles.put(id, title);
                        } catch (final SecurityException e) {
                            MLog.e(e);
                            closeCursor(groupCursor);
                            throw e;
                        } catch (final Exception e) {
                            MLog.e(e);
                        }
                    } while (!groupCursor.isClosed() && groupCursor.moveToNext());

                    closeCursor(groupCursor);
                } else {
                    MLog.i("Contacts", "This phone has not group");
                    closeCursor(groupCursor);
                }
            }
        }

        /** DB table column index */
        int addrbook_id_index = -1;
        // Column indices are looked up once and reused for later cursors; -1 means not yet found,
        // so a column missing from one cursor is looked up again on the next.
        int account_name_index = -1;
        int account_type_index = -1;
        int data_mimetype_index = -1;
        int data_data1_index = -1;

        final DeviceInfo deviceInfo = new DeviceInfo(context);
        // Set before any data row is parsed, since parseDataRow and addLunarEvent branch on it for
        // event rows.
        manufacturer = deviceInfo.getManufacturer();

        try {
            // Contacts are walked from the highest _ID down.
            addressBookCursor = contentResolver.query(contactsUri, null, null, null, Contacts._ID + " DESC");

            if (addressBookCursor == null) {
                MLog.e("Cannot access to Contacts DB");
                notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
                notifier.complete(null);
            } else {
                // An empty contacts table reports ERROR_NO_DATA and completes with null, after
                // which the method falls through to return null.
                if (!addressBookCursor.moveToFirst()) {
                    MLog.e("This phone has not contacts");
                    closeCursor(addressBookCursor);
                    notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
                    notifier.complete(null);
                } else {
                    addressBooks = new ContactsItem();
                    // A second full query over the same URI gives the total used for progress and
                    // for the remaining count sent with errors.
                    totalCount = getItemsCount();

                    do {
                        // Returning here still runs the enclosing finally, which closes the
                        // contacts cursor.
                        if (cancelRequested) {
                            MLog.i("Contacts", "User input cancel command");
                            return null;
                        }

                        Cursor rawAddrCursor = null;

                        try {
                            // Only raw contacts of this contact whose deleted flag is 0 are read.
                            final String rawSel = RawContacts.CONTACT_ID + "=" + addressBookCursor.getLong(addressBookCursor.getColumnIndex(Contacts._ID)) + " AND " + RawContacts.DELETED + "=0";

                            rawAddrCursor = contentResolver.query(rawContactsUri, null, rawSel, null, null);

                            if (rawAddrCursor == null) {
                                MLog.e("Cannot access to Raw Contacts DB");

                            } else {
                                // set address book index

                                final boolean moveToFirstRes = rawAddrCursor.moveToFirst();

                                if (!moveToFirstRes) {
                                    MLog.e("This contact has not raw contacts");

                                } else {
                                    // One AddressBook collects all raw contacts of a contact: list
                                    // fields gather entries from each raw contact, while single
                                    // values such as name, nickname, memo, birthday and
                                    // accountType are overwritten by the last one read.
                                    final AddressBook addressBook = new AddressBook();

                                    if (account_name_index == -1) {
                                        account_name_index = rawAddrCursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
                                    }
                                    if (account_type_index == -1) {
                                        account_type_index = rawAddrCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
                                    }
                                    if (addrbook_id_index == -1) {
                                        // Contacts._ID is the plain _id column, which in a raw
                                        // contacts row holds that raw contact's own id; it selects
                                        // the data rows below.
                                        addrbook_id_index = rawAddrCursor.getColumnIndex(Contacts._ID);
                                    }

                                    do {
                                        // The inner cancel checks clear the flag before returning,
                                        // so a later export starts uncancelled; the finally blocks
                                        // still close the open cursors.
                                        if (cancelRequested) {
                                            MLog.i("Contacts", "User input cancel command");
                                            cancelRequested = false;
                                            return null;
                                        }

                                        Cursor dataCursor = null;
                                        try {
                                            // the account name is read but not kept
                                            if (account_name_index >= 0) {
                                                rawAddrCursor.getString(account_name_index);
                                            }

                                            long addrbook_id;
                                            // The accountType of the last raw contact read is what
                                            // the book keeps.
                                            addressBook.accountType = (account_type_index < 0 ? null : rawAddrCursor.getString(account_type_index));
                                            // If the _id column is missing, the id falls back to 0
                                            // and the data query selects raw contact id 0.
                                            addrbook_id = (addrbook_id_index < 0 ? 0 : rawAddrCursor.getLong(addrbook_id_index));

                                            final String dataSel = Phone.RAW_CONTACT_ID + "=" + addrbook_id;
                                            dataCursor = contentResolver.query(dataUri, null, dataSel, null, null);

                                            if (dataCursor != null) {
                                                if (!dataCursor.moveToFirst()) {
                                                    MLog.e("This raw contact has not data");

                                                } else {
                                                    // Both data indices are set together, the first time
                                                    // a data cursor returns a row.
                                                    if (data_mimetype_index == -1) {
                                                        data_mimetype_index = dataCursor.getColumnIndex(Data.MIMETYPE);
                                                        data_data1_index = dataCursor.getColumnIndex(Data.DATA1);
                                                    }

                                                    do {
                                                        if (cancelRequested) {
                                                            MLog.i("Contacts", "User input cancel command");
                                                            cancelRequested = false;
                                                            return null;
                                                        }

                                                        try {
                                                            String mimetype = null;

                                                            if (data_mimetype_index >= 0) {
                                                                mimetype = dataCursor.getString(data_mimetype_index);
                                                            }

                                                            if (mimetype == null) {
                                                                // a row without mimetype ends reading this raw contact
                                                                closeCursor(dataCursor);

                                                            } else {
                                                                // String columnitem read
                                                                String data_data1 = data_data1_index < 0 ? null : dataCursor.getString(data_data1_index);

                                                                // DATA1 is passed separately because group
                                                                // membership and note rows use it directly, while
                                                                // other mimetypes read their own named columns from
                                                                // the cursor.
                                                                parseDataRow(addressBook, mimetype, data_data1, dataCursor);
                                                            }
                                                        } catch (final SecurityException e) {
                                                            MLog.e(e);
                                                            // The third argument is the number of contacts not
                                                            // yet done; with 120 in total and 45 processed, 75
                                                            // is reported.
                                                            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - processedCount);
                                                            notifier.complete(null);
                                                            return null;
                                                        } catch (final Exception e) {
                                                            // Any other failure drops only this data row;
                                                            // reading goes on with the next row of the same raw
                                                            // contact.
                                                            MLog.e(e);
                                                        }

                                                    } while (!dataCursor.isClosed() && dataCursor.moveToNext());
                                                }
                                            } else {
                                                MLog.e("Cannot access to Data DB");

                                            }
                                        } catch (final SecurityException e) {
                                            MLog.e(e);
                                            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - processedCount);
                                            notifier.complete(null);
                                            return null;
                                        } catch (final Exception e) {
                                            MLog.e(e);
                                            // A failure at raw contact level is reported as
                                            // ERROR_BACKUP_ETC but does not stop the export; the
                                            // loop moves to the next raw contact.
                                            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
                                        } finally {
                                            // closeCursor ignores a cursor already closed by the
                                            // null-mimetype case, so closing twice is harmless.
                                            closeCursor(dataCursor);
                                        }
                                    } while (!rawAddrCursor.isClosed() && rawAddrCursor.moveToNext());

                                    // This must follow all parseDataRow calls for the book,
                                    // because it replaces empty lists with null and parseDataRow
                                    // adds to those lists without checking.
                                    removeEmptyFields(addressBook);
                                    if (!isBookEmpty(addressBook)) {
                                        addressBooks.getAddressBooks().add(addressBook);
                                    }

                                    // Only contacts with at least one raw contact row advance
                                    // progress, so a contact whose raw query returns nothing is
                                    // counted in the total but never processed.
                                    processedCount++;
                                    notifier.progress(processedCount, totalCount);
                                }
                            }

                        } catch (final SecurityException e) {
                            MLog.e(e);
                            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - processedCount);
                            notifier.complete(null);
                            return null;
                        } catch (final Exception e) {
                            MLog.e(e);
                            // As at raw contact level, the error is reported and the walk
                            // continues with the next contact.
                            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
                        } finally {
                            closeCursor(rawAddrCursor);
                        }

                    } while (!addressBookCursor.isClosed() && addressBookCursor.moveToNext());

                    // The finally block below closes it again; closeCursor makes that second call
                    // a no-op.
                    closeCursor(addressBookCursor);

                    // Contacts with no usable data were dropped by isBookEmpty, so a device with
                    // contacts can still end with ERROR_NO_DATA.
                    if (addressBooks.getAddressBooks().size() > 0) {
                        MLog.i("Contacts", "Backup complete");
                        MLog.i("Contacts", "Backup Count : " + addressBooks.getAddressBooks().size());

                        notifier.complete(addressBooks);
                        return addressBooks;
                    } else {
                        notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
                        notifier.complete(null);
                    }
                }
            }
        } catch (final Exception e) {
            MLog.e(e);
            MLog.i("Contacts", "Exception : " + e.getMessage());
            MLog.i("Contacts", "Backup Count : " + (addressBooks == null ? 0 : addressBooks.getAddressBooks().size()));

            // The partial result built so far, or null if the walk had not started, is handed to
            // complete along with the error.
            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage(), totalCount - processedCount);
            notifier.complete(addressBooks);
        } finally {
            // Runs on every exit from the try block, including the early cancel and permission
            // returns.
            closeCursor(addressBookCursor);
        }

        // Reached after the no-contacts, no-data, null-cursor and unexpected-exception paths.
        return null;
    }

    /**
     * Dispatches on mimetype and adds at most one entry per row; an unknown mimetype changes
     * nothing. Missing columns or a non-numeric group id make it throw, which the caller logs
     * before moving to the next row.
     */
    public final void parseDataRow(AddressBook addressBook, String mimetype, String dataString, Cursor dataCursor) {
        String str = null;
        int data2Index;

        int data2 = 0;

        if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
            // The name parts are read by generic data column names; a second name row, even from
            // another raw contact, overwrites every part, including with null.
            addressBook.name.firstname = dataCursor.getString(dataCursor.getColumnIndex("data2"));
            addressBook.name.lastname = dataCursor.getString(dataCursor.getColumnIndex("data3"));
            addressBook.name.nameprefix = dataCursor.getString(dataCursor.getColumnIndex("data4"));
            addressBook.name.middlename = dataCursor.getString(dataCursor.getColumnIndex("data5"));
            addressBook.name.namesuffix = dataCursor.getString(dataCursor.getColumnIndex("data6"));
            addressBook.name.phoneticGivenName = dataCursor.getString(dataCursor.getColumnIndex("data7"));
            addressBook.name.phoneticMiddleName = dataCursor.getString(dataCursor.getColumnIndex("data8"));
            addressBook.name.phoneticFamilyName = dataCursor.getString(dataCursor.getColumnIndex("data9"));

        } else if (mimetype.equals(Nickname.CONTENT_ITEM_TYPE)) {
            addressBook.nickName = dataCursor.getString(dataCursor.getColumnIndex(Nickname.NAME));

        } else if (mimetype.equals(Organization.CONTENT_ITEM_TYPE)) {
            // Organization rows without a company are dropped, even when they carry a title or
            // department.
            str = dataCursor.getString(dataCursor.getColumnIndex(Organization.COMPANY));

            if (!StringUtil.isNull(str)) {
                data2Index = dataCursor.getColumnIndex(Organization.TYPE);

                OrganizationData object = new OrganizationData();
                object.company = str;
                object.type = dataCursor.getInt(data2Index);
                object.custom = dataCursor.getString(dataCursor.getColumnIndex(Organization.LABEL));
                object.position = dataCursor.getString(dataCursor.getColumnIndex(Organization.TITLE));
                object.department = dataCursor.getString(dataCursor.getColumnIndex(Organization.DEPARTMENT));

                addressBook.organization.add(object);
            }
        } else if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
            // Dashes are stripped from the stored number, so 12-34 becomes 1234.
            String phoneNumber = readColumnReplaced(dataCursor, Phone.NUMBER, "-", "");

            if (!StringUtil.isNull(phoneNumber)) {
                data2Index = dataCursor.getColumnIndex(Phone.TYPE);
                data2 = dataCursor.getInt(data2Index);

                String phoneCustom = dataCursor.getString(dataCursor.getColumnIndex(Phone.LABEL));
                // Types above TYPE_CALLBACK collapse to TYPE_OTHER and then reach the ETC branch;
                // for example TYPE_ASSISTANT (19) is greater than TYPE_CALLBACK (8), so it ends as
                // ETC.
                if (data2 > Phone.TYPE_CALLBACK) {
                    data2 = Phone.TYPE_OTHER;
                }

                AddressData object = new AddressData();
                // A custom type without a label is not kept as CUSTOM: TYPE_CUSTOM is 0, which
                // matches none of the later branches, so it falls to ETC.
                if (data2 == Phone.TYPE_CUSTOM && StringUtil.isNotNull(phoneCustom)) {
                    object.type = PhoneType.CUSTOM.toInt();
                    object.custom = phoneCustom;
                } else if (data2 == Phone.TYPE_HOME) {
                    object.type = PhoneType.HOME.toInt();

                } else if (data2 == Phone.TYPE_MOBILE) {
                    object.type = PhoneType.CELLPHONE.toInt();

                } else if (data2 == Phone.TYPE_WORK) {
                    object.type = PhoneType.OFFICE.toInt();

                } else if (data2 == Phone.TYPE_FAX_WORK) {
                    object.type = PhoneType.OFFICE_FAX.toInt();

                } else if (data2 == Phone.TYPE_FAX_HOME) {
                    object.type = PhoneType.HOME_FAX.toInt();

                } else if (data2 == Phone.TYPE_PAGER) {
                    object.type = PhoneType.PAGER.toInt();

                } else if (data2 == Phone.TYPE_CALLBACK) {
                    object.type = PhoneType.CALLBACK.toInt();

                } else {
                    object.type = PhoneType.ETC.toInt();

                }

                object.value = phoneNumber;
                addressBook.phone.add(object);
            }

        } else if (mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
            String email = dataCursor.getString(dataCursor.getColumnIndex(Email.ADDRESS));

            if (!StringUtil.isNull(email)) {
                data2Index = dataCursor.getColumnIndex(Email.TYPE);
                data2 = dataCursor.getInt(data2Index);
                String emailCustom = dataCursor.getString(dataCursor.getColumnIndex(Email.LABEL));
                // Email types above TYPE_OTHER (3), such as TYPE_MOBILE (4), become TYPE_OTHER and
                // then ETC; home and work map to PERSONAL and OFFICE.
                if (data2 > Email.TYPE_OTHER) {
                    data2 = Email.TYPE_OTHER;
                }

                AddressData object = new AddressData();
                if (data2 == Email.TYPE_CUSTOM && StringUtil.isNotNull(emailCustom)) {
                    object.type = AddressType.CUSTOM.toInt();
                    object.custom = emailCustom;
                } else if (data2 == Email.TYPE_HOME) {
                    object.type = AddressType.PERSONAL.toInt();

                } else if (data2 == Email.TYPE_WORK) {
                    object.type = AddressType.OFFICE.toInt();

                } else {
                    object.type = AddressType.ETC.toInt();

                }

                object.value = email;
                addressBook.email.add(object);
            }

        } else if (mimetype.equals(Im.CONTENT_ITEM_TYPE)) {
            String im = dataCursor.getString(dataCursor.getColumnIndex(Im.DATA));

            if (!StringUtil.isNull(im)) {
                data2Index = dataCursor.getColumnIndex(Im.TYPE);
                data2 = dataCursor.getInt(data2Index);
                String im_custom = dataCursor.getString(dataCursor.getColumnIndex(Im.LABEL));
                int im_protocol = dataCursor.getInt(dataCursor.getColumnIndex(Im.PROTOCOL));
                String im_customprotocol = dataCursor.getString(dataCursor.getColumnIndex(Im.CUSTOM_PROTOCOL));
                // The same clamp and mapping as for email, applied to IM types; the protocol and
                // custom protocol are copied without mapping.
                if (data2 > Im.TYPE_OTHER) {
                    data2 = Im.TYPE_OTHER;
                }

                ImData object = new ImData();
                if (data2 == Im.TYPE_CUSTOM && StringUtil.isNotNull(im_custom)) {
                    object.type = AddressType.CUSTOM.toInt();
                    object.custom = im_custom;
                } else if (data2 == Im.TYPE_HOME) {
                    object.type = AddressType.PERSONAL.toInt();

                } else if (data2 == Im.TYPE_WORK) {
                    object.type = AddressType.OFFICE.toInt();

                } else {
                    object.type = AddressType.ETC.toInt();

                }

                object.value = im;
                object.protocol = im_protocol;
                object.protocolCustom = im_customprotocol;

                addressBook.im.add(object);
            }

        } else if (mimetype.equals(Website.CONTENT_ITEM_TYPE)) {
            str = dataCursor.getString(dataCursor.getColumnIndex(Website.URL));

            if (!StringUtil.isNull(str)) {
                addressBook.website.add(str);
            }

        } else if (mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
            String postal = dataCursor.getString(dataCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));

            if (!StringUtil.isNull(postal)) {
                data2Index = dataCursor.getColumnIndex(StructuredPostal.TYPE);
                data2 = dataCursor.getInt(data2Index);
                String postal_custom = dataCursor.getString(dataCursor.getColumnIndex(StructuredPostal.LABEL));
                // Only the formatted address is exported; the type mapping matches email and IM.
                if (data2 > StructuredPostal.TYPE_OTHER) {
                    data2 = StructuredPostal.TYPE_OTHER;
                }

                AddressData addressData = new AddressData();
                if (data2 == StructuredPostal.TYPE_CUSTOM && StringUtil.isNotNull(postal_custom)) {
                    addressData.type = AddressType.CUSTOM.toInt();
                    addressData.custom = postal_custom;
                } else if (data2 == StructuredPostal.TYPE_HOME) {
                    addressData.type = AddressType.PERSONAL.toInt();

                } else if (data2 == StructuredPostal.TYPE_WORK) {
                    addressData.type = AddressType.OFFICE.toInt();

                } else {
                    addressData.type = AddressType.ETC.toInt();
                }

                addressData.value = postal;
                addressBook.address.add(addressData);
            }

        } else if (mimetype.equals(Event.CONTENT_ITEM_TYPE)) {
            // One flag serves both manufacturer branches below; a value of 1 in the checked column
            // sends the row to addLunarEvent.
            boolean isSamsungLunar = false;

            if (manufacturer == Manufacturer.SAMSUNG) {
                try {
                    // An SQLiteException from this read is treated as a non-lunar event, so the
                    // row is still exported as a plain event.
                    int lunar = dataCursor.getInt(dataCursor.getColumnIndex("data15"));

                    if (lunar == 1)
                        isSamsungLunar = true;
                    else
                        isSamsungLunar = false;
                } catch (SQLiteException e1) {
                    MLog.d(LOG_TAG, e1);
                    isSamsungLunar = false;
                }
            } else if (manufacturer == Manufacturer.LG) {
                // This branch has no local catch; a failure here is caught by the data-row handler
                // in exportData and the row is skipped.
                int lundarType = dataCursor.getInt(dataCursor.getColumnIndex("data8"));

                if (lundarType == 1)
                    isSamsungLunar = true;
                else
                    isSamsungLunar = false;
            }

            if (isSamsungLunar) {
                addLunarEvent(addressBook, dataCursor);

            } else {
                String date = readColumnReplaced(dataCursor, Event.START_DATE, "-", "");

                if (!StringUtil.isNull(date)) {
                    data2Index = dataCursor.getColumnIndex(Event.TYPE);
                    data2 = dataCursor.getInt(data2Index);

                    String date_custom = dataCursor.getString(dataCursor.getColumnIndex(Event.LABEL));

                    EventData event = new EventData();

                    // Event types are kept as stored, with no clamping; only a custom type without
                    // a label is changed, to TYPE_OTHER.
                    if (data2 == Event.TYPE_CUSTOM) {
                        if (StringUtil.isNotNull(date_custom)) {
                            event.type = data2;
                            event.custom = date_custom;
                        } else {
                            event.type = Event.TYPE_OTHER;
                        }
                    } else {
                        event.type = data2;
                    }

                    event.value = date;

                    // The birthday value is also kept in the event list, and a later birthday row
                    // overwrites this field.
                    if (data2 == Event.TYPE_BIRTHDAY)
                        addressBook.birthday = date;

                    addressBook.event.add(event);
                }
            }
        } else if (mimetype.equals("vnd.pantech.cursor.item/lunar_event")) {
            // Rows with this vendor mimetype are always treated as lunar events, whatever the
            // manufacturer.
            addLunarEvent(addressBook, dataCursor);

        } else if (mimetype.equals(Relation.CONTENT_ITEM_TYPE)) {
            String relation = dataCursor.getString(dataCursor.getColumnIndex(Relation.NAME));

            if (!StringUtil.isNull(relation)) {
                AddressData object = new AddressData();
                object.value = relation;
                // Relation type and label are stored as read, with no mapping to the app's own
                // type values.
                object.type = dataCursor.getInt(dataCursor.getColumnIndex(Relation.TYPE));
                object.custom = dataCursor.getString(dataCursor.getColumnIndex(Relation.LABEL));
                addressBook.relation.add(object);
            }

        } else if (mimetype.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
            // DATA1 of a membership row holds the group row id; a null or non-numeric value throws
            // NumberFormatException, which the caller logs before skipping the row.
            final int groupRowId = Integer.parseInt(dataString);

            final String groupTitle = groupTitles.get(groupRowId);
            // Memberships in groups the earlier group query did not return are ignored.
            if (groupTitle != null) {
                // Titles are compared rather than ids, so two groups sharing a title appear once
                // in the book.
                if (!addressBook.group.contains(groupTitle)) {

                    addressBook.group.add(groupTitle);
                }
            }
        } else if (mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
            // DATA1 of a note row is taken as is; with several notes the last one read wins.
            addressBook.memo = dataString;
        }
    }

    /**
     * Precondition: every list field is non-null, as parseDataRow also requires, since each size
     * call would fail on null. After this call the book must not be passed to parseDataRow again.
     */
    public final void removeEmptyFields(final AddressBook addressBook) {
        boolean isNameEmpty = true;
        // Only public fields of the name object are checked; the name counts as empty when every
        // one of them reads as null.
        final Field[] fields = addressBook.name.getClass().getFields();

        for (final Field field : fields) {
            try {
                if (field.get(addressBook.name) != null) {
                    isNameEmpty = false;
                    break;
                }
            } catch (final IllegalArgumentException e) {
                MLog.e(e);
            } catch (final IllegalAccessException e) {
                MLog.e(e);
            }
        }

        if (isNameEmpty) {
            // Clearing the name lets isBookEmpty treat a book without any name part as having no
            // name at all.
            addressBook.name = null;
        }

        // Each empty list becomes null so that isBookEmpty, which only tests for null, can see it
        // as absent.
        if (addressBook.phone.size() == 0) {
            addressBook.phone = null;
        }

        if (addressBook.email.size() == 0) {
            addressBook.email = null;
        }

        if (addressBook.im.size() == 0) {
            addressBook.im = null;
        }

        if (addressBook.website.size() == 0) {
            addressBook.website = null;
        }

        if (addressBook.address.size() == 0) {
            addressBook.address = null;
        }

        if (addressBook.event.size() == 0) {
            addressBook.event = null;
        }

        if (addressBook.relation.size() == 0) {
            addressBook.relation = null;
        }

        if (addressBook.organization.size() == 0) {
            addressBook.organization = null;
        }

        if (addressBook.group.size() == 0) {
            addressBook.group = null;
        }
    }

    /**
     * Adds a lunar event built from the current event row and marks it with isLunar; rows without
     * a start date add nothing.
     */
    public final void addLunarEvent(AddressBook addressBook, Cursor dataCursor) {
        String lunarStartDate = readColumnReplaced(dataCursor, Event.START_DATE, "-", "");

        if (StringUtil.isNull(lunarStartDate)) {
            return;
        }

        // The event type is taken as stored, with no clamping to known values.
        int lunarType = dataCursor.getInt(dataCursor.getColumnIndex(Event.TYPE));
        String date_custom = dataCursor.getString(dataCursor.getColumnIndex(Event.LABEL));

        EventData object = new EventData();

        if (lunarType == Event.TYPE_CUSTOM && StringUtil.isNotNull(date_custom)) {
            if (StringUtil.isNotNull(date_custom)) {
                object.type = lunarType;
                object.custom = date_custom;
            } else {
                object.type = Event.TYPE_OTHER;
            }
        } else {
            object.type = lunarType;
        }

        object.value = lunarStartDate;

        String samsungLunarDay = null;

        // Only this manufacturer stores a lunar day column; it is read with its dots removed, and
        // elsewhere it stays null.
        if (manufacturer == Manufacturer.SAMSUNG) {
            samsungLunarDay = readColumnReplaced(dataCursor, "data14", ".", "");
        }

        object.isLunar = true;
        object.samsungLunarDay = samsungLunarDay;

        // A lunar birthday also sets the book's birthday, lunar flag and lunar-day field,
        // overwriting any earlier birthday.
        if (lunarType == Event.TYPE_BIRTHDAY) {
            addressBook.birthday = lunarStartDate;
            addressBook.islunar = true;
            addressBook.samsunglunarbirthday = samsungLunarDay;
        }

        addressBook.event.add(object);
    }

    /**
     * Reads a column and replaces searchValue with replaceStr in its value
     *
     * @param dataCursor  data db cursor
     * @param column      read column
     * @param searchValue search string
     * @param replaceStr  replace string
     * @return replaced string, or null if the column is empty
     */
    public final String readColumnReplaced(final Cursor dataCursor, final String column, final String searchValue, final String replaceStr) {
        // getColumnIndex returns -1 for a missing column, and reading at -1 throws, so callers
        // must pass a column that exists in the cursor.
        String tempStr = dataCursor.getString(dataCursor.getColumnIndex(column));

        // An empty column returns null before any replacement, so callers can test the result with
        // StringUtil.isNull alone.
        if (StringUtil.isNull(tempStr)) {
            return null;
        }

        tempStr = StringUtil.replace(tempStr, searchValue, replaceStr);
        return tempStr;
    }

    /**
     * Safe to call with null or with a cursor that is already closed, which the export relies on
     * when the same cursor is closed from several places.
     */
    public final void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Reads every public field of AddressBook by reflection and returns false at the first
     * non-null one, so it only gives a useful answer after removeEmptyFields has nulled the empty
     * parts.
     */
    public final boolean isBookEmpty(final AddressBook book) {
        final Class<?> cls = AddressBook.class;
        final Field[] fields = cls.getFields();

        for (final Field field : fields) {
            try {
                if (field.get(book) != null) {
                    return false;
                }
            } catch (final IllegalArgumentException e) {
                MLog.e(e);
            } catch (final IllegalAccessException e) {
                MLog.e(e);
            }
        }

        return true;
    }

    /**
     * Only raises the flag; exportData notices it at its next cancel check, so the row in progress
     * is finished first.
     */
    @Override
    public void canceled() {
        cancelRequested = true;
    }

    /**
     * Returns -1 when there is no resolver, 0 when the query gives no cursor or no rows, and the
     * row count otherwise.
     */
    @Override
    public int getItemsCount() {
        if (contentResolver == null) {
            return -1;
        }

        // Runs the same unfiltered query as the export walk, without sorting, because only the
        // count is used.
        final Cursor cursor = contentResolver.query(contactsUri, null, null, null, null);

        int total = 0;

        if (cursor != null && cursor.getCount() > 0) {
            total = cursor.getCount();
        }

        // The cursor is closed on every path after counting, including when it is null.
        closeCursor(cursor);

        return total;
    }
}
