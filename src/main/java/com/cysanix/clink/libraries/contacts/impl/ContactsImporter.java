package com.cysanix.clink.libraries.contacts.impl;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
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
import android.provider.ContactsContract.Settings;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.contacts.AddressBook;
import com.cysanix.clink.libraries.contacts.AddressData;
import com.cysanix.clink.libraries.contacts.AddressType;
import com.cysanix.clink.libraries.contacts.ContactsItem;
import com.cysanix.clink.libraries.contacts.EventData;
import com.cysanix.clink.libraries.contacts.ImData;
import com.cysanix.clink.libraries.contacts.OrganizationData;
import com.cysanix.clink.libraries.contacts.PhoneType;
import com.cysanix.clink.libraries.utils.ApplyBatchHolder;
import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.Manufacturer;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsImporter implements IContactsImporter {
	public ContentResolver resolver;
	public Context context;
	public ComponentOptions options;
	public HashMap<String, Integer> groupIds;
	public volatile boolean cancelRequested = false;
	public ProgressNotifier progressNotifier;
	public ApplyBatchHolder batchHolder;
	public DeviceInfo deviceInfo;
	public int totalCount;

	public ContactsImporter(Context context, ComponentOptions options) {
		this.context = context;
		this.options = options;
		resolver = this.context.getContentResolver();
		groupIds = new HashMap<String, Integer>();
		deviceInfo = new DeviceInfo(context);
	}

	/**
	 * <p>
	 * AndroidContacts에 ContactsItem Import
	 * 
	 * @param items
	 * @param progressListenerClass
	 * @throws InterruptedException 
	 */
	@Override
	public void importData(ComponentItems items, IProgressListener progressListenerClass) throws InterruptedException {
		this.progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.CONTACTS, UDM.PROGRESS_TYPE.RESTORE, progressListenerClass);

		if (!(items instanceof ContactsItem)) {
			MLog.e("Contacts", " Item class type casting error");
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
			progressNotifier.complete(null);
			return;
		}

		// Restore 되는 연락처에 부여되기 위한 계정을 구한다.
		String[] inAccount = new String[] { null, null };
		Cursor c = null;
		try {
			// The first Settings row decides the account for every restored raw contact and every
			// new group. With no rows both values stay null.
			c = resolver.query(Settings.CONTENT_URI, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				inAccount[0] = c.getString(c.getColumnIndex("account_name"));
				inAccount[1] = c.getString(c.getColumnIndex("account_type"));
			}
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(c);
		}

		// 복원 계정에 속한 그룹리스트를 구한다.
		String gmailAddress = inAccount[0];

		// 그룹리스트 구하기 시작
		c = resolver.query(Groups.CONTENT_URI, null, "deleted != 1", null, null);

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					if (c.getCount() > 0) {
						do {
							int id = (int) c.getLong(c.getColumnIndex(Groups._ID));

							String title = c.getString(c.getColumnIndex(Groups.TITLE));
							String account_name = c.getString(c.getColumnIndex(Groups.ACCOUNT_NAME));
							// 해당 계정의 그룹만 add
							if (StringUtil.isNotNull(title) && StringUtil.isNotNull(account_name)
									&& account_name.equals(gmailAddress))
								groupIds.put(title, id);

							if (c.isClosed())
								break;
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				MLog.e(e);
			} finally {
				closeCursor(c);
			}
		}
		// 그룹 구하기 끝

		boolean skipDuplicationItems = options == null || options.isSkipDubplicateItems() == false ? false : true;

		// With skipping off, including when options is null, every contact on the device is
		// deleted first. The restore then replaces the address book instead of merging into it.
		if (skipDuplicationItems == false) {
			/**
			 * 중복 제거 옵션이 false라면 기기의 전체 연락처를 삭제한다.
			 */
			c = null;
			try {
				// 전체 연락처 삭제
				c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						int count = c.getCount();
						int del = 0;
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						do {
							try {
								String contact_id = c.getString(c.getColumnIndex(Contacts._ID));
								ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(Contacts.CONTENT_URI, contact_id))
										.build());
								del++;

								// Deletes are flushed once the list exceeds 450, and once more on
								// the last row. Example: 1000 contacts give batches of 451, 451
								// and 98.
								if (ops.size() > 450 || del == count) {
									resolver.applyBatch(ContactsContract.AUTHORITY, ops);
									ops.clear();
								}
							} catch (Exception e) {
								// 삭제에 실패한 연락처는 건너뛴다.
							}
						} while (c.isClosed() == false && c.moveToNext() == true);
					}
				}
			} catch (NullPointerException e) {
				MLog.e(e);
			} finally {
				closeCursor(c);
			}
		}

		try {
			ContactsItem contactsItem = (ContactsItem) items;
			MLog.i("Contacts", "item Count : " + contactsItem.getAddressBooks().size());

			List<AddressBook> arrAddressBook = contactsItem.getAddressBooks();
			/**
			 * 중복 제거 옵션이 true라면 연락처를 복원하기 전 중복된 연락처를 검사한다.
			 */
			if (skipDuplicationItems == true) {
				arrAddressBook = removeDuplicates(arrAddressBook, progressNotifier);
				if (cancelRequested) {
					cancelRequested = false;
					progressNotifier.complete(items);
					return;
				}
				if (arrAddressBook == null) {
					progressNotifier.complete(items);
					return;
				}
			} else {
				progressNotifier.progress(0, arrAddressBook.size(), 0);
			}
			// Counts contacts after duplicate removal, so the holder's total and progress cover
			// only what will be written.
			totalCount = arrAddressBook.size();

			// 중복 검사가 다 이루어져 totalCount 갱신한후 처음으로 갱신되도록 생성자로 넣어줌.

			batchHolder = new ApplyBatchHolder(context, ContactsContract.AUTHORITY_URI, progressNotifier,
					totalCount, 450);
			
			batchHolder.start(); /* batch thread start */

			int rawPosition = 0;
			int restoredCount = 0;
			// Each AddressBook becomes one chunk. The raw contact insert sits at index
			// rawPosition, and every data insert back-references that index to get the new raw
			// contact id. count is threaded through the add methods, and each returns the number
			// of operations queued in the chunk so far.
			for (int index = 0; index < totalCount; index++) {
				int count = rawPosition;
				try {
					// Checked once per contact, so a cancel takes effect between contacts. The
					// flag is reset so a later import starts uncancelled.
					if (cancelRequested) {
						MLog.i("Contacts", "User input cancel command");
						cancelRequested = false;
						progressNotifier.complete(items);
						return;
					}

					AddressBook ab = arrAddressBook.get(index);
					// The raw contact insert lands at index rawPosition, so count starts at
					// rawPosition + 1, e.g. 1 when the chunk is empty.
					count = addRawContact(inAccount, rawPosition);
					// List fields stop adding once count exceeds 100, which bounds a chunk to
					// roughly a hundred operations. Name and nickname have no such check.
					count = addName(rawPosition, count, ab);
					count = addPhones(rawPosition, count, ab);
					count = addEvents(rawPosition, count, ab);
					count = addNote(rawPosition, count, ab);
					count = addGroupMemberships(inAccount, rawPosition, count, ab);
					count = addPostalAddresses(rawPosition, count, ab);
					count = addEmails(rawPosition, count, ab);
					count = addIms(rawPosition, count, ab);
					count = addWebsites(rawPosition, count, ab);
					count = addRelations(rawPosition, count, ab);
					count = addOrganizations(rawPosition, count, ab);
					count = addNickname(rawPosition, count, ab);

					// 연락처 하나의 chunk를 마무리한다.
					batchHolder.endOfChunk();
					restoredCount++;
					
					// Chunk를 endOfChunk로 마무리하면서 batch로 추가된 작업을 바로 적용시킨다.
					batchHolder.applyBatch();
					// After applyBatch the chunk is empty, so the next raw contact goes at index
					// 0. If an exception skips this line, count keeps the partial chunk size and
					// the next raw contact is placed after those operations.
					count = 0;
					if (batchHolder.isFinishException())
						return;
					
					MLog.d("Contacts", "Restore progress (" + restoredCount + " / " + totalCount+ ")");
					if(skipDuplicationItems)
						progressNotifier.progress(ProgressNotifier.ProgressType.INSERT, restoredCount, totalCount);
					else
						progressNotifier.progress(restoredCount, totalCount);
				} catch (Exception e) {
					progressNotifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
					MLog.e(e);
				}
				// chunk에 남아 있는 작업 수가 다음 raw contact의 위치가 된다.
				rawPosition = count;
			}

			// The holder applies batches on its own thread, started above. Completion is reported
			// only after that thread ends, and only if it did not finish with an exception.
			batchHolder.join(); /* wait for complete batch thread operation */
			
			if (!batchHolder.isFinishException()) {
				MLog.i("Contacts", "Restore complete");
				progressNotifier.complete(items);
			}
		} catch (JsonSyntaxException e) {
			MLog.e(e);
			progressNotifier.error(UDM.RESULT_CODE.ERROR_INVALID_DATA, e.getMessage(), totalCount - batchHolder.getCurrentCount());
			progressNotifier.complete(null);
		} catch (NullPointerException e) {
			MLog.e(e);
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SYSTEM, e.getMessage(), totalCount - batchHolder.getCurrentCount());
			progressNotifier.complete(null);
		} catch (IllegalArgumentException e) {
			MLog.e(e);
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SYSTEM, e.getMessage(), totalCount - batchHolder.getCurrentCount());
			progressNotifier.complete(null);
		}
	}

	/**
	 * Turns a trailing run of eight digits into year, month and day joined by split; anything else
	 * is returned unchanged. Example: ("19900512", "-") gives "1990-05-12". "abc19900512" also
	 * gives "1990-05-12", because only the matched groups are appended. A null date throws.
	 */
	public static String formatDate(String date, String split) {
		StringBuilder builder = new StringBuilder();

		Pattern pattern_ = Pattern.compile("(\\d{4})(\\d{2})(\\d{2}$)");
		Matcher matcher_ = pattern_.matcher(date);

		if (matcher_.find()) {
			builder.append(matcher_.group(1)).append(split).append(matcher_.group(2)).append(split).append(matcher_.group(3));
		} else {
			builder.append(date);
		}

		return builder.toString();
	}

	/**
	 * 연락처를 담을 Raw_Contact를 추가한다.
	 * 
	 * @param inAccount
	 * @param rawPosition
	 * @return
	 * @throws Exception
	 */
	public final int addRawContact(String[] inAccount, int rawPosition) throws Exception {
		StringUtil.checkNotNull(RawContacts.CONTENT_URI.toString());

		// Starred is off and aggregation mode is default. The returned rawPosition + 1 is the
		// operation count after this insert.
		batchHolder.addToChunk(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.STARRED, 0)
				.withValue(RawContacts.ACCOUNT_NAME, inAccount[0])
				.withValue(RawContacts.ACCOUNT_TYPE, inAccount[1])
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT).build());
		return ++rawPosition;
	}

	/**
	 * Import 이메일 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addEmails(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// 메일
		// ------------------------------------------------------------------------------------
		List<AddressData> emails = ab.email;
		if (emails != null) {
			for (AddressData a : emails) {
				if (count > 100)
					break;

				if (a.value != null && a.value.length() > 0) {
					int type = -1;
					// The numbers are the Email.TYPE values: 0 custom, 1 home, 2 work, 3 other.
					// CUSTOM with an empty label falls back to other.
					if (a.type == AddressType.CUSTOM.toInt() && a.custom != null && a.custom.length() > 0) {
						type = 0;
					} else {
						if (a.type == AddressType.PERSONAL.toInt()) {
							type = 1;
						} else if (a.type == AddressType.OFFICE.toInt()) {
							type = 2;
						} else {
							type = 3;
						}
					}

					batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA1, a.value)
							.withValue(Email.DATA2, type).withValue(Email.DATA3, a.custom).build());
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Import Event(Birthday 포함) 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addEvents(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Event
		// ------------------------------------------------------------------------------------
		if (StringUtil.isNotNull(ab.birthday)) {
			// Events are written only when birthday is non-empty and count is at most 100. Lunar
			// events carry a manufacturer-specific marker. Samsung sets DATA15 to 1 and stores
			// samsungLunarDay in DATA14 joined with '.'. Pantech sets DATA14 to 1, and LG and all
			// others set DATA8 to 1.
			if (count <= 100) {
				if (deviceInfo.getManufacturer() == Manufacturer.SAMSUNG) {
					List<EventData> events = ab.event;
					if (events != null) {
						for (EventData a : events) {
							if (count > 100)
								break;

							if (a.value != null) {
								// On Samsung a lunar event without samsungLunarDay is written as a
								// plain event.
								if (a.isLunar && a.samsungLunarDay != null) {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1, formatDate(a.value, "-"))
											.withValue(Event.DATA3, a.custom)
											.withValue(Event.DATA15, 1)
											.withValue(Event.DATA14, formatDate(a.samsungLunarDay, ".")).build());
								} else {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1, formatDate(a.value, "-"))
											.withValue(Event.DATA3, a.custom).build());
								}
								count++;
							}
						}
					}
				} else if (deviceInfo.getManufacturer() == Manufacturer.LG) {
					List<EventData> events = ab.event;
					if (events != null) {
						for (EventData a : events) {
							if (count > 100)
								break;

							if (a.value != null) {
								// Outside Samsung, a lunar event uses samsungLunarDay as its date
								// when present, otherwise value.
								if (a.isLunar) {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1,
													formatDate(a.samsungLunarDay == null ? a.value : a.samsungLunarDay, "-"))
											.withValue(Event.DATA3, a.custom).withValue(Event.DATA8, 1).build());
								} else {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1, formatDate(a.value, "-"))
											.withValue(Event.DATA3, a.custom).build());
								}
								count++;
							}
						}
					}
				} else if (deviceInfo.getManufacturer() == Manufacturer.PANTECH) {
					List<EventData> events = ab.event;
					if (events != null) {
						for (EventData a : events) {
							if (count > 100)
								break;

							if (a.value != null) {
								if (a.isLunar) {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1,
													formatDate(a.samsungLunarDay == null ? a.value : a.samsungLunarDay, "-"))
											.withValue(Event.DATA3, a.custom).withValue(Event.DATA14, 1).build());
								} else {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1, formatDate(a.value, "-"))
											.withValue(Event.DATA3, a.custom).build());
								}
								count++;
							}
						}
					}
				} else {
					List<EventData> events = ab.event;
					if (events != null) {
						for (EventData a : events) {
							if (count > 100)
								break;

							if (a.value != null) {
								if (a.isLunar) {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1,
													formatDate(a.samsungLunarDay == null ? a.value : a.samsungLunarDay, "-"))
											.withValue(Event.DATA3, a.custom).withValue(Event.DATA8, 1).build());
								} else {
									batchHolder.addToChunk(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
											.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
											.withValue(Event.DATA2, a.type)
											.withValue(Event.DATA1, formatDate(a.value, "-"))
											.withValue(Event.DATA3, a.custom).build());
								}
								count++;
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Import IM(Instance Message) 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addIms(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// IMs
		// ------------------------------------------------------------------------------------
		List<ImData> ims = ab.im;
		if (ims != null) {
			for (ImData a : ims) {
				if (count > 100)
					break;

				if (a.value != null && a.value.length() > 0) {
					int type = -1;
					// Same type mapping as emails: 0 custom, 1 home, 2 work, 3 other.
					if (a.type == AddressType.CUSTOM.toInt() && a.custom != null && a.custom.length() > 0) {
						type = 0;
					} else {
						if (a.type == AddressType.PERSONAL.toInt()) {
							type = 1;
						} else if (a.type == AddressType.OFFICE.toInt()) {
							type = 2;
						} else {
							type = 3;
						}
					}
					// 8보다 큰 프로토콜은 제조사별 커스텀 프로토콜 이름으로 저장한다.
					String protocolCustom = a.protocolCustom;
					int protocol = a.protocol;

					// Protocols 0 to 8 are kept as given. -1 is Im.PROTOCOL_CUSTOM, whose name is
					// read from DATA6.
					if (protocol == 9) {
						protocolCustom = "WhatsApp";
						protocol = -1;
					} else if (protocol == 10) {
						protocolCustom = "Facebook";
						protocol = -1;
					} else if (protocol > 8) {
						if (deviceInfo.getManufacturer() == Manufacturer.SAMSUNG) {
							protocolCustom = "직접입력";
						} else if (deviceInfo.getManufacturer() == Manufacturer.LG) {
							protocolCustom = "사용자지정";
						} else {
							protocolCustom = "맞춤설정";
						}
						protocol = -1;
					}
					batchHolder.addToChunk(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE).withValue(Im.DATA1, a.value)
							.withValue(Im.DATA2, type).withValue(Im.DATA3, a.custom).withValue(Im.DATA5, protocol)
							.withValue(Im.DATA6, protocolCustom).build());
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Note(메모) 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addNote(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Note - 단일값
		// ------------------------------------------------------------------------------------
		if (StringUtil.isNotNull(ab.memo)) { // +1
			if (count <= 100) {
				// A single note row, dropped once count exceeds 100.
				batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, ab.memo).build());
				count++;
			}
		}
		return count;
	}

	/**
	 * 이름 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addName(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// 이름을 넣는 부분 - 단일값
		// ------------------------------------------------------------------------------------
		if (ab.name != null) {
			// A row is added whenever name is non-null, even if every part is null.
			batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.GIVEN_NAME, ab.name.firstname)
					.withValue(StructuredName.FAMILY_NAME, ab.name.lastname)
					.withValue(StructuredName.PREFIX, ab.name.nameprefix)
					.withValue(StructuredName.MIDDLE_NAME, ab.name.middlename)
					.withValue(StructuredName.SUFFIX, ab.name.namesuffix)
					.withValue(StructuredName.PHONETIC_GIVEN_NAME, ab.name.phoneticGivenName)
					.withValue(StructuredName.PHONETIC_MIDDLE_NAME, ab.name.phoneticMiddleName)
					.withValue(StructuredName.PHONETIC_FAMILY_NAME, ab.name.phoneticFamilyName).build());
			count++;
		}
		return count;
	}

	/**
	 * Nickname 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addNickname(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Nickname
		// ------------------------------------------------------------------------------------
		if (ab.nickName != null) { // +1
			batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Event.RAW_CONTACT_ID, rawPosition)
					.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, ab.nickName)
					.build());
			count++;
		}
		return count;
	}

	/**
	 * Organization(회사 및 조직) 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addOrganizations(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Organizations
		// ------------------------------------------------------------------------------------
		List<OrganizationData> orgs = ab.organization;
		if (orgs != null)
			for (OrganizationData a : orgs) {
				if (count > 100)
					break;

				// A row is written when company or position is non-empty. The type is written as
				// given.
				if ((a.company != null && a.company.length() > 0) || (a.position != null && a.position.length() > 0)
						|| (a.company != null && a.company.length() > 0)) {
					batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, a.company)
							.withValue(Organization.TYPE, a.type).withValue(Organization.LABEL, a.custom)
							.withValue(Organization.TITLE, a.position).withValue(Organization.DEPARTMENT, a.department).build());
					count++;
				}
			}

		return count;
	}

	/**
	 * Phone 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addPhones(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Phones
		// ------------------------------------------------------------------------------------
		List<AddressData> phones = ab.phone;
		if (phones != null) {
			for (AddressData a : phones) {
				if (count > 100)
					break;

				if (a.value != null && a.value.length() > 0) {
					int type = -1;
					// The numbers are the Phone.TYPE values: 0 custom, 1 home, 2 mobile, 3 work, 4
					// work fax, 5 home fax, 6 pager, 7 other, 8 callback. Unknown types, and
					// CUSTOM without a label, become other.
					if ((a.type == PhoneType.CUSTOM.toInt()) && a.custom != null && a.custom.length() > 0) {
						type = 0;
					} else {
						if (a.type == PhoneType.HOME.toInt()) {
							type = 1;
						} else if (a.type == PhoneType.CELLPHONE.toInt()) {
							type = 2;
						} else if (a.type == PhoneType.OFFICE.toInt()) {
							type = 3;
						} else if (a.type == PhoneType.OFFICE_FAX.toInt()) {
							type = 4;
						} else if (a.type == PhoneType.HOME_FAX.toInt()) {
							type = 5;
						} else if (a.type == PhoneType.PAGER.toInt()) {
							type = 6;
						} else if (a.type == PhoneType.CALLBACK.toInt()) {
							type = 8;
						} else {
							type = 7;
						}
					}

					batchHolder.addToChunk(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, a.value)
							.withValue(Phone.TYPE, type).withValue(Phone.LABEL, a.custom).build());
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * PostalAddress(주소) 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addPostalAddresses(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// 주소 관련 넣는 부분
		// List(다중값)
		// ------------------------------------------------------------------------------------
		List<AddressData> addrs = ab.address;
		if (addrs != null) {
			for (AddressData a : addrs) {
				if (count > 100)
					break;

				if (a.value != null && a.value.length() > 0) {
					int type = -1;
					// Same mapping as emails, with StructuredPostal types. The whole address goes
					// into FORMATTED_ADDRESS.
					if ((a.type == AddressType.CUSTOM.toInt()) && a.custom != null && a.custom.length() > 0) {
						type = 0;
					} else {
						if (a.type == AddressType.PERSONAL.toInt()) {
							type = 1;
						} else if (a.type == AddressType.OFFICE.toInt()) {
							type = 2;
						} else {
							type = 3;
						}
					}

					batchHolder.addToChunk(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.TYPE, type).withValue(StructuredPostal.FORMATTED_ADDRESS, a.value)
							.withValue(StructuredPostal.LABEL, a.custom).build());
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Relation(관계) 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addRelations(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// Relations
		// ------------------------------------------------------------------------------------
		List<AddressData> relations = ab.relation;
		if (relations != null) {
			for (AddressData a : relations) {
				if (count > 100)
					break;

				if (a.value != null && a.value.length() > 0) {
					// The relation type is written as given, without mapping.
					batchHolder.addToChunk(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE).withValue(Relation.TYPE, a.type)
							.withValue(Relation.NAME, a.value).withValue(Relation.LABEL, a.custom).build());
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * WebSite(URL) 관련 정보
	 * 
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 */
	public final int addWebsites(int rawPosition, int count, AddressBook ab) {
		// ------------------------------------------------------------------------------------
		// WebSite
		// ------------------------------------------------------------------------------------
		List<String> webs = ab.website;
		if (webs != null) {
			for (String s : webs) {
				if (count > 100)
					break;

				if (s != null && s.length() > 0) {
					batchHolder.addToChunk(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawPosition)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, s).build());
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * GroupMemberships(그룹연락처) 관련 정보
	 * 
	 * @param inAccount
	 * @param rawPosition
	 * @param count
	 * @param ab
	 * @return
	 * @throws RemoteException
	 * @throws OperationApplicationException
	 */
	public final int addGroupMemberships(String[] inAccount, int rawPosition, int count, AddressBook ab)
			throws RemoteException, OperationApplicationException {
		/**
		 * 그룹 연락처
		 */
		// 그룹명 존재하지 않는 다면 AndroidContacts내에 그룹을 생성해 준다.
		List<String> groups = ab.group;
		if (groups != null) {
			for (Iterator<String> j = groups.iterator(); j.hasNext();) {
				if (count > 100)
					break;

				String g = j.next();
				if (g == null)
					continue;

				// A title not yet cached is created in the restore account at once, in its own
				// applyBatch outside the chunk. This is because the membership row needs the
				// stored group id, not a back reference.
				if (!groupIds.containsKey(g)) {
					ContentValues cv = new ContentValues();
					cv.put(Groups.TITLE, g);
					cv.put(Groups.GROUP_VISIBLE, "1");
					cv.put(Groups.ACCOUNT_NAME, inAccount[0]);
					cv.put(Groups.ACCOUNT_TYPE, inAccount[1]);

					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI).withValues(cv).build());
					resolver.applyBatch(ContactsContract.AUTHORITY, ops);
					// getgroupId may return -1 when the new group is not found. That -1 is cached
					// and later written as the membership value.
					groupIds.put(g, getgroupId(inAccount, g));

				}

				batchHolder.addToChunk(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawPosition)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
						.withValue(Phone.DATA1, groupIds.get(g) == null ? -1 : groupIds.get(g)).build());
				count++;
			}
		}

		return count;
	}

	/**
	 * 중복 제거를 위한 메소드
	 * 
	 * @param addressbooks
	 * @param progress
	 * @return 복원할 연락처 목록, 취소된 경우 null
	 */
	public final List<AddressBook> removeDuplicates(List<AddressBook> addressbooks, ProgressNotifier progress) {
		MLog.d("Contacts", "++ checkDuplication");
		List<AddressBook> results = new ArrayList<AddressBook>();
		int index = 0;
		int instanceCount = addressbooks.size();

		for (Iterator<AddressBook> it = addressbooks.iterator(); it.hasNext();) {
			AddressBook addressBook = it.next();
			// Returning null tells importData to stop after a cancel.
			if (cancelRequested)
				return null;

			// 이름 정보가 없는건 필터할 필요가 없음.
			if (addressBook.name == null || StringUtil.isNull(addressBook.name.firstname)
					&& StringUtil.isNull(addressBook.name.lastname)
					&& StringUtil.isNull(addressBook.name.middlename)) {
				results.add(addressBook);
				index++;
				progress.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, index, instanceCount);
				continue;
			}

			// 이름으로 where 절 생성
			AddressBook.Name name = addressBook.name;
			String[] projection = { Data.CONTACT_ID };
			StringBuilder sb = new StringBuilder();
			ArrayList<String> whereArgs = new ArrayList<String>();

			if (StringUtil.isNotNull(name.firstname)) {
				sb.append(StructuredName.GIVEN_NAME).append(" = ? ");
				whereArgs.add(name.firstname);
			}

			if (StringUtil.isNotNull(name.lastname)) {
				if (whereArgs.size() != 0)
					sb.append(" AND ");

				sb.append(StructuredName.FAMILY_NAME).append(" = ? ");
				whereArgs.add(name.lastname);
			}

			if (StringUtil.isNotNull(name.middlename)) {
				if (whereArgs.size() != 0)
					sb.append(" AND ");

				sb.append(StructuredName.MIDDLE_NAME).append(" = ? ");
				whereArgs.add(name.middlename);
			}

			// 이름으로 질의 후 contact_id 획득.
			Cursor c = null;
			ArrayList<String> ids = new ArrayList<String>();
			try {
				c = resolver.query(Data.CONTENT_URI, projection, sb.toString(),
						whereArgs.toArray(new String[whereArgs.size()]), Data.CONTACT_ID + " DESC");

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							// Every matching Data row adds its contact id, so one contact can
							// appear several times in ids.
							ids.add(c.getString(c.getColumnIndex(Data.CONTACT_ID)));
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				MLog.e(e);
			} finally {
				closeCursor(c);
			}

			// 이름으로 질의를 했으나 결과가 없다면 무조건 Restore.
			if (ids.size() == 0) {
				results.add(addressBook);
				index++;
				progress.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, index, instanceCount);
			}
			// 이름이 같은 연락처가 있으면 전화번호 또는 이메일로 비교한다.
			else {
				sb = new StringBuilder();
				whereArgs = new ArrayList<String>();

				sb.append("(");

				for (int i = 0; i < ids.size(); i++) {
					sb.append(Data.CONTACT_ID).append(" = ? ");

					whereArgs.add(ids.get(i));

					if (i != ids.size() - 1)
						sb.append(" OR ");
				}

				sb.append(")");

				String[] displayImplLimitProjection = { Data.DATA1, Data.DATA2, Data.CONTACT_ID };

				// 전화번호가 있으면 전화번호로, 없으면 이메일로 비교한다.
				List<AddressData> targetAddressData = null;

				boolean isFilterNumber;

				// Phones take priority. Emails are compared only when the entry has no phones at
				// all. With neither, the entry is restored without a second query.
				if (addressBook.phone != null && addressBook.phone.size() > 0) {
					targetAddressData = addressBook.phone;
					isFilterNumber = true;
				} else {
					if (addressBook.email != null && addressBook.email.size() > 0) {
						targetAddressData = addressBook.email;
					}
					isFilterNumber = false;
				}

				if (targetAddressData == null) {
					results.add(addressBook);
					index++;
					progress.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, index, instanceCount);
				} else {
					Pair<String, ArrayList<String>> value = makeWhereClauseAndSetFieldValue(targetAddressData,
							isFilterNumber);
					sb.append(value.first);
					whereArgs.addAll(value.second);
					// The full selection reads "(contact_id = ? OR ...) AND ( ... = ? OR ...) AND
					// (display_name <> data1)". The fragment already starts with " AND (".
					// whereArgs keeps the same order: contact ids first, then the backup values.
					sb.append(" AND ").append("(").append(Contacts.DISPLAY_NAME).append(" <> ").append(Data.DATA1)
							.append(")");

					c = null;
					try {
						c = resolver.query(Data.CONTENT_URI, displayImplLimitProjection, sb.toString(),
								whereArgs.toArray(new String[whereArgs.size()]), Data.CONTACT_ID + " DESC");

						if (c != null && c.getCount() > 0 && c.moveToFirst()) {
							String lastContactId = c.getString(c.getColumnIndex(Data.CONTACT_ID));
							HashMap<String, Object> datas = new HashMap<String, Object>();
							boolean isDuplicate;

							// Rows arrive sorted by contact id, so all data rows of one local
							// contact are adjacent. Each local contact's values are gathered into
							// datas. When the id changes, the backup values are added to that set.
							// If its size does not grow, the local contact already holds every
							// backup value and this entry is a duplicate. Example: local rows
							// "010-1234-5678" and "02-123-4567" give {01012345678, 021234567}. A
							// backup value "01012345678" leaves the size at 2, so the entry is
							// skipped.
							while (true) {
								String contactId = c.getString(c.getColumnIndex(Data.CONTACT_ID));
								if (!lastContactId.equals(contactId)) {
									// 복원할 값을 모두 넣어도 개수가 늘지 않으면 이전 로컬 연락처가 모두 포함하고 있다.
									int sizeBefore = datas.size();
									for (String s : value.second) {
										if (isFilterNumber) {
											datas.put(s.replace("-", ""), null);
											continue;
										}
										datas.put(s, null);
									}
									if (sizeBefore == datas.size()) {
										isDuplicate = true;
										break;
									}
									datas = new HashMap<String, Object>();
									lastContactId = contactId;
								}

								if (isFilterNumber) {
									datas.put(c.getString(c.getColumnIndex(Data.DATA1)).replace("-", ""), null);
								} else {
									datas.put(c.getString(c.getColumnIndex(Data.DATA1)), null);
								}

								if (!c.moveToNext()) {
									isDuplicate = false;
									break;
								}
							}

							// 마지막 로컬 연락처 비교
							int sizeBefore = datas.size();
							for (String s : value.second) {
								if (isFilterNumber) {
									datas.put(s.replace("-", ""), null);
									continue;
								}
								datas.put(s, null);
							}
							if (sizeBefore == datas.size()) {
								isDuplicate = true;
							}

							if (!isDuplicate) {
								results.add(addressBook);
							}
						} else {
							results.add(addressBook);
						}
					} catch (Exception e) {
						// A failed query leaves this entry out of results, so it is not restored,
						// while the progress count still advances.
						MLog.e(e);
					} finally {
						closeCursor(c);
					}

					index++;
					progress.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, index, instanceCount);
				}
			}
		}
		return results;
	}

	/**
	 * Builds an OR group over data1 with one bound argument per entry, in list order. For phones
	 * the stored column has '-' removed by SQL REPLACE, and the bound value has '-' removed too.
	 * Example: two phones give " AND ( REPLACE(data1, '-', '')=? OR  REPLACE(data1, '-', '')=?)".
	 * Emails also use Phone.NUMBER, which is the same data1 column that holds the address. Callers
	 * only pass a non-empty list.
	 */
	private Pair<String, ArrayList<String>> makeWhereClauseAndSetFieldValue(List<AddressData> addressDatas, boolean isfilteredMobile) {
		MLog.d("Contacts", "++ makeWhereClauseAndSetFieldValue");

		ArrayList<String> values = new ArrayList<String>();

		StringBuilder estimated_selection_phone = new StringBuilder();

		estimated_selection_phone.append(" AND (");

		int count_addr = 0;
		for (AddressData a : addressDatas) {
			values.add(isfilteredMobile && a.value != null ? a.value.replace("-", "") : a.value);

			if (isfilteredMobile) {
				estimated_selection_phone.append(" REPLACE(").append(Phone.NUMBER).append(", '-', '')").append("=?");
			} else {
				estimated_selection_phone.append(Phone.NUMBER).append(" = ?");
			}

			if (count_addr != addressDatas.size() - 1) {
				estimated_selection_phone.append(" OR ");
			}
			count_addr++;
		}

		estimated_selection_phone.append(")");

		return new Pair<String, ArrayList<String>>(estimated_selection_phone.toString(), values);
	}

	/**
	 * True only when the contacts query returns a cursor; a null cursor or any exception gives
	 * false.
	 */
	@Override
	public boolean isAvailableUri() {
		boolean ret = false;
		Cursor c = null;
		try {
			c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
			if (c != null)
				ret = true;
		} catch (Exception e) {
			// 조회에 실패하면 사용할 수 없는 Uri로 판단한다.
		} finally {
			if (c != null)
				c.close();
		}

		return ret;
	}

	@Override
	public void canceled() {
		// removeDuplicates and the import loop both read this flag. The holder exists only once
		// the import loop starts, so an earlier cancel relies on the flag alone.
		cancelRequested = true;
		
		if(batchHolder != null){
			batchHolder.setCancel(true);
		}
	}

	/**
	 * Looks up a live group by title. A match in the restore account wins; otherwise the last
	 * same-titled group of another account is used; with no match the result is -1. With a null
	 * account name only the fallback can match.
	 */
	private int getgroupId(String[] mInAccount, String group) {
		int id = -1;
		String where = ContactsContract.Groups.DELETED + " = 0";
		Cursor cursorGroup = resolver.query(Groups.CONTENT_URI, null, where, null, null);
		try {
			if (cursorGroup != null) {
				if (cursorGroup.moveToFirst()) {
					int size = cursorGroup.getCount();
					if (size > 0) {
						// 다른 계정에 같은 이름의 그룹만 있는 경우 사용할 id
						int otherAccountId = -1;
						boolean found = false;
						do {
							int mId = (int) cursorGroup.getLong(cursorGroup.getColumnIndex(Groups._ID));
							String title = cursorGroup.getString(cursorGroup.getColumnIndex(Groups.TITLE));
							String account_name = cursorGroup.getString(cursorGroup.getColumnIndex(Groups.ACCOUNT_NAME));

							if (StringUtil.isNotNull(title) && title.equals(group)) {
								if (StringUtil.isNotNull(mInAccount[0]) && mInAccount[0].equals(account_name)) {
									// 해당 계정의 그룹인 경우 id 반환
									id = mId;
									found = true;
									break;
								}
								otherAccountId = mId;
							}

						} while (cursorGroup.isClosed() == false && cursorGroup.moveToNext() == true);

						if (!found)
							id = otherAccountId;
					}
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(cursorGroup);
		}

		return id;
	}

	/**
	 * Accepts null or an already closed cursor.
	 */
	public final void closeCursor(Cursor c) {
		if (c != null && !c.isClosed())
			c.close();
	}
}
