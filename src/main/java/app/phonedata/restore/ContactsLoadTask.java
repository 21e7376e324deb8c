/*
 * Downloads a backed-up contacts item, decrypts it and turns it into a ContactIndex for preview,
 * working off the main thread. onPreExecute shows a cancelable loading dialog tied to this task.
 * doInBackground downloads to PhoneDataManager.restoreTempFile, decrypts it into the app files
 * directory, parses it and cleans each address book. onPostExecute either hands the index to
 * PhoneDataManager and opens the contacts preview, or shows a failure dialog. A failed download, a
 * missing header or a failed decryption each end in a null result, which is the only signal for
 * the failure branch.
 */
package app.phonedata.restore;

import com.cysanix.clink.api.internal.link.CrytoHelper;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.contacts.AddressBook;
import com.cysanix.clink.libraries.contacts.AddressData;
import com.cysanix.clink.libraries.contacts.ContactsImpl;
import com.cysanix.clink.libraries.contacts.ContactsItem;
import com.cysanix.clink.libraries.utils.FileEncryptor;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.phone.PhoneDataContactsActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;

import app.contact.model.ContactInfo;
import app.contact.model.ContactIndex;
import app.contact.model.KeyComparator;
import app.contact.model.CollatorComparator;
import app.backup.module.PhoneDataManager;
import app.api.SyncApiProvider;
import app.cloud.phone.PhoneApi;
import app.cloud.phone.PhoneApiImpl;
import app.di.activities.AppComponent;
import app.ui.dialog.CloudDialog;
import app.common.CollectionUtil;
import app.util2.ValidatorUtil;
import app.util3.TaskRegistry;
import app.util3.CancelableTask;
import app.util3.CancelableDialog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class ContactsLoadTask extends CancelableTask {
  public final AddressClickListener listener;

  public ContactsLoadTask(AddressClickListener listener) {
    this.listener = listener;
  }

  @Override public Object doInBackground(Object... params) {
    ArrayList<ContactInfo> contacts = new ArrayList<>();

    AppComponent component = CloudApplication.getInstance().getComponent();
    PhoneApi api = SyncApiProvider.provideSyncApi(component.storageModule);
    PhoneData.Item item = listener.item;
    // The download always writes to the shared temp path, and result code 0 is the only value
    // treated as success.
    int resultCode = ((PhoneApiImpl) api).downloadFile(item.objectUrl, item.fileId,
        PhoneDataManager.restoreTempFile, null).result.code;
    ContactIndex contactIndex = null;

    if (resultCode == 0) {
      File encryptedFile = new File(PhoneDataManager.restoreTempFile);
      // The decrypted copy is named after the temp file plus ".crypto" inside the files directory;
      // for example, a temp file named "restore" becomes "<filesDir>/restore.crypto".
      String backupFile = listener.fragment.getContext().getFilesDir().toString()
          + File.separator + encryptedFile.getName() + ".crypto";
      HeaderInfo header = HeaderIO.readHeader(PhoneDataManager.restoreTempFile);

      if (header != null && header.data != null) {
        // The header has to be read first because its size is one of the inputs to decryption.
        int headerSize = header.getHeaderSize();

        CrytoHelper cryptoHelper = new CrytoHelper();
        // generate() must run before its spec, algorithm, key and iv fields are read in the call
        // below.
        cryptoHelper.generate();

        boolean success = FileEncryptor.decryption(
            cryptoHelper.spec,
            cryptoHelper.algorithm,
            cryptoHelper.key,
            cryptoHelper.iv,
            PhoneDataManager.restoreTempFile,
            headerSize,
            backupFile);

        if (success) {
          // 파일이 복호되었다면, 이제 파일을 읽어야 하고, 연락처가 전달되어야 한다.
          ComponentOptions componentOptions = new ComponentOptions();
          ContactsImpl contactsImpl =
              new ContactsImpl(listener.fragment.getActivity(), componentOptions);
          ContactsItem dataItem = (ContactsItem) contactsImpl.readStreamItems(backupFile);

          // Each address book is cleaned in place. Phone, email and address entries whose value is
          // empty are dropped, and the remaining entries are ordered by their numeric type.
          for (AddressBook addressBook : dataItem.getAddressBooks()) {
            ArrayList<AddressData> phones = new ArrayList<>();

            for (AddressData phone : addressBook.phone) {
              if (isPhoneValid(phone)) {
                phones.add(phone);
              }
            }

            addressBook.phone = phones;
            // List.sort is stable, so entries with equal types keep their file order; for example,
            // types [2, 1, 2] become [1, 2, 2] with the two type-2 entries still in their original
            // order.
            addressBook.phone.sort(java.util.Comparator.comparingInt((AddressData data) -> data.type));

            ArrayList<AddressData> emails = new ArrayList<>();

            for (AddressData email : addressBook.email) {
              if (isEmailValid(email)) {
                emails.add(email);
              }
            }

            addressBook.email = emails;
            addressBook.email.sort(java.util.Comparator.comparingInt((AddressData data) -> data.type));

            ArrayList<AddressData> addresses = new ArrayList<>();

            for (AddressData address : addressBook.address) {
              if (isAddressValid(address)) {
                addresses.add(address);
              }
            }

            addressBook.address = addresses;
            addressBook.address.sort(java.util.Comparator.comparingInt((AddressData data) -> data.type));

            // Null group names are removed before distinct(), so the key extractor and the
            // Collator below never receive null.
            addressBook.group = kotlin.collections.CollectionsKt.filterNotNull(addressBook.group);
            // 중복 그룹 제거
            addressBook.group = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.distinct(addressBook.group));

            // Groups are sorted by locale-aware collation of the name itself, because asString is
            // an identity key; the order follows the device locale rather than raw character
            // codes.
            java.util.Collections.sort(addressBook.group,
                new KeyComparator<String>(new CollatorComparator<Object>(
                Collator.getInstance(Locale.getDefault())), ContactsLoadTask::asString));

            ContactInfo contact = new ContactInfo(addressBook);
            contacts.add(contact);
          }

          // The index is built once every address book has been processed; an empty address-book
          // list still yields a non-null index with no contacts.
          contactIndex = new ContactIndex(contacts);
        }
      }
    }

    return contactIndex;
  }

  /**
   * Identity key extractor used by the group sort.
   */
  public static String asString(String str) {
    return str;
  }

  /**
   * The three validators share one rule: an entry is kept only when ValidatorUtil.isNotEmpty
   * accepts its value.
   */
  public static Boolean isPhoneValid(AddressData phone) {
    return ValidatorUtil.isNotEmpty(phone.value);
  }

  public static Boolean isEmailValid(AddressData email) {
    return ValidatorUtil.isNotEmpty(email.value);
  }

  public static Boolean isAddressValid(AddressData address) {
    return ValidatorUtil.isNotEmpty(address.value);
  }

  /**
   * hideLoading runs before either outcome. On success the index is stored on PhoneDataManager,
   * where the fragment's onDestroy() clears it again, and the preview opens.
   */
  @Override public void onPostExecute(Object result) {
    ContactIndex contactIndex = (ContactIndex) result;
    listener.fragment.hideLoading();
    super.onPostExecute(contactIndex);

    if (contactIndex != null) {
      ((PhoneDataManager) CloudApplication.getInstance().getComponent().getPhoneDataManager())
          .setListener(contactIndex);
      PhoneDataContactsActivity.Companion.startWithGroup(listener.fragment.getActivity(), null);
    } else {
      // On failure, the message dialog is added to the fragment's task group before it is shown.
      TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(listener.fragment);
      CancelableDialog cancelableDialog = CloudDialog.showResourceMessage(listener.fragment.getActivity(),
          R.string.phonedata_loading_fail_desc);
      group.addTask(cancelableDialog);
      cancelableDialog.showDialog();
    }
  }

  @Override public void onPreExecute() {
    super.onPreExecute();
    // The loading dialog is cancelable, and both its button and its cancel callback cancel this
    // same task.
    PhoneDataRestoreSelectFragment.showDialog(listener.fragment, R.string.phonedata_loading_contact_desc_and,
        R.string.common_cancel, new CancelClickListener(this), true, new CancelDialogListener(this));
  }
}
