/*
 * Backs up and restores the events and reminders of one local calendar through the Android
 * calendar content provider. The constructor picks provider URIs and the access-level column by
 * SDK level, then searches the calendars table for a local calendar, storing its id in calendarId
 * and setting hasLocalCalendar; backupItems and restoreItems both depend on that result. Backup
 * walks the events cursor and copies columns into CalendarItem public fields by reflection. It
 * then attaches reminders and, for recurring events, the linked exception rows as sub items.
 * Restore either clears the local calendar's events or drops items already present, then inserts
 * each item with its reminders and, on one manufacturer, its sub items; canceled() sets a flag
 * that both loops check and reset.
 */
package com.cysanix.clink.libraries.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ClinkSupportConst;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.Manufacturer;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider state is computed once in the constructor; the query and insert methods below read
 * eventUri, reminderUri, accessSelection and calendarId, so construction must finish before they
 * run.
 */
public class CalendarImpl extends BaseImpl implements ICalendar {
	public Uri eventUri = null;
	public Uri reminderUri = null;
	public String eventUriString = null;
	public String reminderUriString = null;
	public ContentResolver contentResolver;

	/**
	 * Access-level column name, which differs below SDK 14; accessSelection turns it into a WHERE
	 * condition that most queries below start from.
	 */
	public String accessLevelColumn = null;
	public String accessSelection = null;

	/**
	 * Set only when the constructor finds a qualifying calendar row; backupItems and restoreItems
	 * report ERROR_NOT_SUPPORTED and stop while it is false.
	 */
	public boolean hasLocalCalendar = false;
	public ComponentOptions options;

	/**
	 * Set by canceled() and read by the backup and restore loops, which reset it to false when
	 * they stop on it, so one cancel ends one run.
	 */
	public boolean cancelled = false;

	/**
	 * The _id of the calendar found by the constructor, still null if none qualified; it is
	 * concatenated into selections and written as calendar_id on each inserted event.
	 */
	public String calendarId;

	public CalendarImpl(Context context, ComponentOptions options) {
		super(context, options);

		contentResolver = context.getContentResolver();
		// SDK levels above 7 use the com.android.calendar authority and lower ones the older
		// calendar authority; for example SDK 10 gets the com.android.calendar events and
		// reminders paths.
		eventUriString = (deviceInfo.getSDKVersionInt() > 7) ? "content://com.android.calendar/events/" : "content://calendar/events";
		reminderUriString = (deviceInfo.getSDKVersionInt() > 7) ? "content://com.android.calendar/reminders/" : "content://calendar/reminders";
		eventUri = Uri.parse(eventUriString);
		reminderUri = Uri.parse(reminderUriString);

		// SDK 13 selects access_level and SDK 14 calendar_access_level, so accessSelection becomes
		// calendar_access_level=700 on SDK 14 and later.
		accessLevelColumn = (deviceInfo.getSDKVersionInt() < 14) ? "access_level" : "calendar_access_level";
		accessSelection = accessLevelColumn + "=700";

		// From SDK 14 a calendar counts as local when its cal_sync1 column is null; the search
		// stops at the first such row.
		if (deviceInfo.getSDKVersionInt() >= 14) {
			Uri calendarUri = Uri.parse(getCalendarsUri());
			Cursor calendarCursor = null;

			try {
				calendarCursor = contentResolver.query(calendarUri, null, accessSelection, null, null);
			} catch (Exception ex) {
				MLog.e("Exception " + ex.getMessage());
				this.hasLocalCalendar = false;
				this.options = options;
				return;
			}

			// A null cursor leaves hasLocalCalendar false and needs no closing.
			if (calendarCursor == null) {
				MLog.e("Cannot access to Calendar DB");
			} else if (calendarCursor.getCount() == 0) {
				MLog.e("This phone has not Calendar");
				closeCursor(calendarCursor);
			} else if (calendarCursor.moveToFirst() == false) {
				MLog.e("This phone has not Calendar");
				closeCursor(calendarCursor);
			} else {
				do {
					try {
						// getColumnIndex returns -1 when cal_sync1 is missing, which makes
						// getString throw; the catch logs it and the loop goes on to the next row
						// instead of ending the search.
						if (calendarCursor.getString(calendarCursor.getColumnIndex("cal_sync1")) == null) {
							this.hasLocalCalendar = true;
							calendarId = calendarCursor.getString(calendarCursor.getColumnIndex("_id"));
							closeCursor(calendarCursor);
							break;
						}
					} catch (Exception exception) {
						MLog.e(exception);
					}
					// Reached when the current row did not qualify; once the cursor runs out the
					// loop ends with hasLocalCalendar false, so only the first qualifying row is
					// ever used.
					if (calendarCursor.isClosed() || calendarCursor.moveToNext() == false) {
						this.hasLocalCalendar = false;
						closeCursor(calendarCursor);
						break;
					}
				} while (true);
			}
		} else {
			// Below SDK 14 a calendar counts as local when its _sync_account_type column exists
			// and holds null or anything other than com.google; rows without the column are passed
			// over. This query is not in a try block, so an exception from it leaves the
			// constructor.
			Uri calendarUri = Uri.parse(getCalendarsUri());
			Cursor calendarCursor = contentResolver.query(calendarUri, null, accessSelection, null, null);

			if (calendarCursor == null) {
				MLog.e("Cannot access to Calendar DB");
			} else if (calendarCursor.getCount() == 0) {
				MLog.e("This phone has not Calendar");
				closeCursor(calendarCursor);
			} else if (calendarCursor.moveToFirst() == false) {
				MLog.e("This phone has not Calendar");
				closeCursor(calendarCursor);
			} else {
				do {
					try {
						int columnIndex = calendarCursor.getColumnIndex("_sync_account_type");
						if (columnIndex > -1) {
							String accountType = calendarCursor.getString(columnIndex);
							if (accountType == null || !accountType.equals("com.google")) {
								this.hasLocalCalendar = true;
								calendarId = calendarCursor.getString(calendarCursor.getColumnIndex("_id"));
								closeCursor(calendarCursor);
								break;
							}
						}
					} catch (Exception exception) {
						MLog.e(exception);
					}
					if (calendarCursor.isClosed() || calendarCursor.moveToNext() == false) {
						this.hasLocalCalendar = false;
						closeCursor(calendarCursor);
						break;
					}

				} while (true);
			}
		}

		// Reached after either search branch; the early return above sets options on its own.
		this.options = options;
	}

	/**
	 * Accepts null and already-closed cursors, so the many exit paths below can call it without
	 * tracking whether a cursor was closed earlier.
	 */
	public final void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public final String getCalendarsUri() {
		String ret = null;
		// Uses the same SDK threshold as the event and reminder URIs so all three point at one
		// provider authority.
		if (deviceInfo.getSDKVersionInt() > 7) {
			ret = "content://com.android.calendar/calendars/";
		} else {
			ret = "content://calendar/calendars";
		}

		return ret;
	}

	/**
	 * Returns the first name in CalendarConstants.LUNAR_KEYS that is a column of the events table,
	 * or null when none is or the query gives no cursor. It runs a fresh query on each call, and
	 * the insert methods call it for every item that carries an isLunar value.
	 */
	public final String findExistingColumn() {
		Cursor tmpCursor = contentResolver.query(eventUri, null, accessSelection, null, null);

		if (tmpCursor == null) {
			MLog.e("Cannot access to Event DB");
			return null;			
		} else {
			for(String column : CalendarConstants.LUNAR_KEYS) {
				if (tmpCursor.getColumnIndex(column) > -1) {
					closeCursor(tmpCursor);
					return column;
				}
			}
		}

		closeCursor(tmpCursor);
		return null;
	}
	
	/**
	 * Only raises the flag; work stops at the next loop check in backupItems or restoreItems, not
	 * immediately.
	 */
	@Override
	public void canceled() {
		cancelled = true;
	}

	/**
	 * Counts the local calendar's events that backupItems will keep, giving its progress total.
	 * The first, unfiltered query only checks whether a deleted column exists. With calendarId 3
	 * and both deleted and original_id present, the selection reads calendar_access_level=700 AND
	 * calendar_id=3 AND deleted = 0 AND original_id IS NULL. A null or empty cursor gives 0.
	 */
	@Override
	public int getBackupItemCount() {

		if (eventUri == null || accessLevelColumn == null) {
			return 0;
		}

		int existsDeletedColumn = -1;
		{
			Cursor tmpCursor = contentResolver.query(eventUri, null, null, null, null);
			if (tmpCursor != null) {
				existsDeletedColumn = tmpCursor.getColumnIndex("deleted");
				if (existsDeletedColumn == -1) {
					MLog.i("CalendarConstants.DELETED column is not exist");
				} else {
					MLog.i("CalendarConstants.DELETED column is exist");
				}
				tmpCursor.close();
			}
		}

		StringBuilder selection = new StringBuilder();
		selection.append(accessSelection).append(" AND ")
					.append("calendar_id")
					.append("=")
					.append(calendarId);

		if (existsDeletedColumn != -1) {
			selection.append(" AND ").append("deleted").append(" = 0");
		}

		selection.append(getOriginalIdFilter());

		Cursor cursor = contentResolver.query(eventUri, null, selection.toString(), null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int ret = cursor.getCount();
			closeCursor(cursor);
			return ret;
		} else {
			closeCursor(cursor);
			return 0;
		}
	}
	
	/**
	 * Catches a SecurityException from backupItems and reports it through the notifier as
	 * ERROR_SECURITY_EXCEPTION with a null completion, returning null instead of throwing.
	 */
	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ComponentItems ret = null;
		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.CALENDAR, UDM.PROGRESS_TYPE.BACKUP, listener);
		try {
			ret = backupItems(progressNotifier);
		} catch (SecurityException securityException) {
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			progressNotifier.complete(null);
			ret = null;
		}
		return ret;		
	}
	
	/**
	 * Checks in order the shared manufacturer and device code, the model exclusion map keyed by
	 * the lower-cased Build.MODEL, then whether the events provider answers a query; the first
	 * failure decides and 0 means supported.
	 */
	@Override
	public Integer getBackupSupportCode() {
		Integer commonErrorCode = getSupportCodeForManufacturerAndDevice();
		if (commonErrorCode != 0) {
			return commonErrorCode;
		} else if (ClinkSupportConst.NOT_SUPPORTED_BACKUP_ITEM.MODEL.CALENDAR.containsKey(Build.MODEL.toLowerCase())) {
			return 3000;
		} else if (!isSupportedDevice()) {
			return 3000;
		} else {
			return 0;
		}				
	}
	
	/**
	 * Same order as getBackupSupportCode but with the restore exclusion map, so a model can be
	 * allowed for one direction and refused for the other.
	 */
	@Override
	public Integer getRestoreSupportCode() {
		Integer commonErrorCode = getSupportCodeForManufacturerAndDevice();
		if (commonErrorCode != 0) {
			return commonErrorCode;
		} else if (ClinkSupportConst.NOT_SUPPORTED_RESTORE_ITEM.MODEL.CALENDAR.containsKey(Build.MODEL.toLowerCase())) {
			return 3000;
		} else if (!isSupportedDevice()) {
			return 3000;
		} else {
			return 0;
		}		
	}
	
	/**
	 * Supported only when the events query returns a cursor; a thrown exception falls through to
	 * false, and the finally block closes any cursor in both cases.
	 */
	@Override
	public boolean isSupportedDevice() {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(eventUri, null, accessSelection, null, null);
			return (cursor != null) ? true : false;
		} catch (Exception ex) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * The cast throws ClassCastException if jsonReader returns a non-null object of another type;
	 * a null result passes through as null.
	 */
	@Override
	public ComponentItems readStreamItems(String path) {
		CalendarItems calendarItems = null;
		Object object = jsonReader("Calendar", CalendarItems.class, path);
		calendarItems = (CalendarItems) object;
		return calendarItems;
	}
	
	/**
	 * Reports a SecurityException escaping restoreItems the way getBackupItems does; every other
	 * outcome is reported by restoreItems through the same notifier.
	 */
	@Override
	public void setRestoreItems(ComponentItems restoreItems, IProgressListener listener) {
		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.CALENDAR, UDM.PROGRESS_TYPE.RESTORE, listener);
		try {
			restoreItems(restoreItems, progressNotifier);
		} catch (SecurityException securityException) {
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			progressNotifier.complete(null);
		}
	}
	
	/**
	 * Casts to CalendarItems before writing, so any other ComponentItems type throws
	 * ClassCastException.
	 */
	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems calendarItems) {
		UDM.RESULT_CODE ret = UDM.RESULT_CODE.ERROR_SYSTEM;
		ret = jsonWriter("Calendar", (CalendarItems) calendarItems, CalendarItems.class, path);
		return ret;
	}

	/**
	 * Inserts each sub item as its own event row linked to the parent by original_id = insertId,
	 * then its reminders with event_id set to the new row's id. Field values are copied by
	 * reflection under the field name, with the same isLunar, dtend and skip rules as
	 * insertCalendarItem. An SQLiteException propagates so restoreItems can stop; any other
	 * exception from the outer loop is logged and ends the remaining sub items of this call.
	 */
	public final void insertSubItems(List<CalendarSubItem> subItems, String insertId) throws SQLiteException {
		String currentKey;
		String currentValue;
		try {
			ContentValues contentValues = new ContentValues();
			// id of the sub item just inserted
			String subId = null;
			//sub insert
			for (CalendarSubItem subItem : subItems) {
				// contentValues is reused across sub items, so clearing it keeps one sub item's
				// columns out of the next.
				contentValues.clear();
				for (Field field : CalendarSubItem.class.getFields()) {
					if(field.get(subItem) != null) {
						currentValue = field.get(subItem).toString();
						currentKey = field.getName();

						if(currentKey.equals("isLunar")) {
							// isLunar is written under whichever lunar column this device has and
							// dropped when there is none. For calendar_type the stored flag
							// becomes a calendar name: 0 maps to the Gregorian name and anything
							// else, such as 1, to the lunisolar one, reversing the mapping in
							// backupItems.
							currentKey = findExistingColumn();
							if (currentKey == null) continue;

							if(currentKey.equals("calendar_type")) {
								if(currentValue.equals("0")) {
									currentValue = "GregorianCalendar";
								} else {
									currentValue = "KoreanLunisolarCalendar";
								}
							}
						} else if(currentKey.equals("reminders")) {
							continue;
						} else if(currentKey.equals("dtend")) {
							// A dtend of "0" is not written, so that column is left out of the
							// row.
							if(currentValue.equals("0")) {
								continue;
							}
						} else if(currentKey.equals("organizer")) {
							continue;
						}

						if (currentValue != null) {
							contentValues.put(currentKey, currentValue);
						}
					}
				}

				// Links the sub item to its parent row and to the local calendar; both overwrite
				// any same-named value copied from the fields.
				contentValues.put("original_id", insertId);
				contentValues.put("calendar_id",calendarId);

				Uri resultUri = contentResolver.insert(eventUri, contentValues);

				// Without a row id the reminders cannot be attached, so a failed insert moves
				// straight to the next sub item.
				if (resultUri != null) {
					subId = resultUri.getLastPathSegment();
				} else {
					continue;
				}
				if (subItem.reminders == null) {
					continue;
				}

				try {
					ContentValues reminderValues = new ContentValues();
					for(ReminderItem reminder : subItem.reminders) {
						for(Field field : ReminderItem.class.getFields()) {
							currentKey = field.getName();
							if(field.get(reminder) != null) {
								currentValue = field.get(reminder).toString();

								if (currentValue != null) {
									reminderValues.put(currentKey, currentValue);
								}
							}
						}
						reminderValues.put("event_id", subId);
						contentResolver.insert(reminderUri, reminderValues);
					}
				} catch (IllegalAccessException ex) {
					MLog.e(ex);
				} catch (IllegalArgumentException ex) {
					MLog.e(ex);
				} catch (SQLiteException ex) {
					MLog.e(ex);
					throw ex;
				}
			}
		} catch (SQLiteException ex) {
			throw ex;
		} catch (Exception ex) {
			MLog.e(ex);
		}
	}

	/**
	 * Validates the input and the local calendar, then clears or filters, then inserts. Each
	 * failure path calls error and then complete(null) before returning; the success path
	 * completes with backupItems, whose list has been replaced by the filtered one when duplicates
	 * are skipped.
	 */
	public final void restoreItems(ComponentItems backupItems, ProgressNotifier notifier) {
		if (backupItems == null || backupItems instanceof CalendarItems == false) {
			MLog.e("Backup data type casting error");
			notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
			notifier.complete(null);
			return;
		}

		CalendarItems calendarItems = (CalendarItems) backupItems;

		if (calendarItems.getCalendarItems().size() == 0) {
			MLog.e("This data has not calendar item");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
			return;
		}

		if (!hasLocalCalendar) {
			MLog.e("This phone has not local calendar");
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
			return;
		}

		int progressIndex = 0;
		int totalSize = calendarItems.getCalendarItems().size();

		// With duplicate skipping off, this deletes every event of the local calendar (calendarId),
		// the one calendar that backup reads and restore writes; synced calendars keep theirs.
		if((options != null && options.isSkipDubplicateItems()) == false) {
			// should delete all event data if the duplication option is not activated.
			int deleteCount = contentResolver.delete(eventUri, accessSelection + " AND calendar_id = ?", new String[] {calendarId});
			MLog.d("delete count : " + deleteCount);
			notifier.progress(progressIndex, totalSize, 0);
		} else {
			// check duplication
			List<CalendarItem> checkTargets = calendarItems.getCalendarItems();
			ArrayList<CalendarItem> duplicationChecked = null;
			MLog.d("Calendar", "++ checkCalendarDuplication");
			if (checkTargets != null) {
				duplicationChecked = new ArrayList<CalendarItem>();
				int checkSize = checkTargets.size();
				int checkIndex = 0;
				for (CalendarItem checkItem : checkTargets) {
					// A cancel here only breaks out of the check; the flag stays set, so the
					// insert loop below sees it, resets it and returns without inserting anything
					// or completing.
					if (cancelled) {
						break;
					}
					String[] fieldNames = DuplicationConstants.Calendar.fieldNames;
					// The ? placeholders are filled in order with title and dtstart, so the
					// selection needs one placeholder per argument. With field names a and b,
					// calendarId 3 and SDK 14 it reads a = ? AND b = ? AND
					// calendar_access_level=700 AND deleted = 0 AND calendar_id = 3.
					String[] selectionArgs = {checkItem.title, checkItem.dtstart};
					StringBuilder selection = new StringBuilder();
					for (int index = 0; index < fieldNames.length; index++) {
						selection.append(fieldNames[index]);
						selection.append(" = ?");
						if (index != fieldNames.length - 1) {
							selection.append(" AND ");
						}
					}
					if (accessSelection != null) {
						selection.append(" AND ");
						selection.append(accessSelection).append(" AND ").append("deleted = 0").append(" AND ");
						selection.append("calendar_id = ");
						selection.append(calendarId);
					}

					boolean duplicated = false;
					Cursor duplicationCursor = null;
					try {
						// A failing query counts as not duplicated, so the item is kept and
						// restored rather than dropped.
						duplicationCursor = context.getContentResolver().query(eventUri, null, selection.toString(), selectionArgs, null);
						if (duplicationCursor != null) {
							duplicated = duplicationCursor.getCount() > 0;
						}
					} catch (Exception ex) {
						MLog.e(ex);
						duplicated = false;
					} finally {
						closeCursor(duplicationCursor);
					}

					MLog.d("Calendar", "duplicated : " + duplicated);
					if (!duplicated) {
						duplicationChecked.add(checkItem);
					}
					checkIndex++;
					// Duplicate checking reports its own progress type, counted against the
					// unfiltered size.
					notifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, checkIndex, checkSize);
				}
			} else {
				MLog.d("Calendar", "NULL ERROR");
			}
			// refresh datas
			calendarItems.setCalendarItems(duplicationChecked);
			// The insert total now counts only the kept items; 10 backed-up items with 4 already
			// present gives 6.
			totalSize = calendarItems.getCalendarItems().size();


		}

		for (CalendarItem calendarItem : calendarItems.getCalendarItems()) {
			// Resetting the flag lets a later run proceed; items inserted before the cancel stay
			// and no completion is sent.
			if (cancelled) {
				cancelled = false;
				return;
			}
			try {
				//Insert Main Calendar Data
				String resultID = insertCalendarItem(calendarItem);
				//Insert Reminders
				insertReminders(calendarItem.reminders, resultID);

				// Sub items are written only on devices matching the manufacturer constant checked
				// here; elsewhere those rows are not restored.
				if (this.deviceInfo.getManufacturer() == Manufacturer.SAMSUNG) {
					//Insert SubItem
					insertSubItems(calendarItem.subItems, resultID);
				}
				progressIndex++;
				MLog.i("Calendar", "Restore progress (" + progressIndex + " / "  + totalSize + ")");
				logStartTime(calendarItem.dtstart);
				notifier.progress(ProgressNotifier.ProgressType.INSERT, progressIndex, totalSize);
			}
			catch (SQLiteException ex) {
				// remainCount includes the failing item: with 10 items and a failure on the
				// fourth, progressIndex is 3 and 7 are reported as remaining.
				int remainCount = totalSize - progressIndex;
				notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, ex.getMessage(), remainCount);
				notifier.complete(null);
				return;
			}
			catch (SecurityException securityException) {
				int remainCount = totalSize - progressIndex;
				notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, securityException.getMessage(), remainCount);
				notifier.complete(null);
				return;
			}
		}

		MLog.i("Calendar", "Restore complete");
		notifier.complete(backupItems);
	}

	/**
	 * Copies each non-null public field of CalendarItem into a column of the same name, applying
	 * the isLunar, dtend and skip rules, sets calendar_id and inserts one event row. Returns the
	 * new row id from the last URI segment, or null when the insert returns no URI or throws
	 * IllegalArgumentException; an SQLiteException is logged and rethrown.
	 */
	public final String insertCalendarItem(CalendarItem calendarItem) throws SQLiteException {
		String currentKey;
		String currentValue;
		ContentValues contentValues = new ContentValues();

		for (Field field : CalendarItem.class.getFields()) {
			try {
				if(field.get(calendarItem) != null) {
					currentValue = field.get(calendarItem).toString();
					currentKey = field.getName();

					if(currentKey.equals("isLunar")) {
						currentKey = findExistingColumn();
						if (currentKey == null) continue;

						if(currentKey.equals("calendar_type")) {
							if(currentValue.equals("0")) {
								currentValue = "GregorianCalendar";
							} else {
								currentValue = "KoreanLunisolarCalendar";
							}
						}
					} else if(currentKey.equals("reminders")) {
						// reminders and subItems hold lists that restoreItems writes separately
						// with the new row id, so they are never put as event columns.
						continue;
					} else if(currentKey.equals("dtend")) {
						if(currentValue.equals("0")) {
							continue;
						}
					} else if(currentKey.equals("organizer")) {
						continue;
					} else if(currentKey.equals("subItems")) {
						continue;
					}

					if (currentValue != null) {
						contentValues.put(currentKey, currentValue);
					}
				}
			} catch (IllegalArgumentException ex) {
				MLog.e(ex);
			} catch (IllegalAccessException ex) {
				MLog.e(ex);
			}
		}
		contentValues.put("calendar_id",calendarId);
		//Insert Main Calendar Data

		Uri resultUri  = null;
		String resultID2 = null;

		try {
			resultUri = contentResolver.insert(eventUri, contentValues);
			
			if (resultUri != null) {
				resultID2 = resultUri.getLastPathSegment();
			}
		} catch (IllegalArgumentException ex) {
			MLog.e(ex);
		} catch (SQLiteException ex) {
			MLog.e(ex);
			throw ex;
		}

		return resultID2;
	}

	/**
	 * Inserts one reminder row per item, copying each non-null ReminderItem field under its own
	 * name plus event_id = insertId; a null list inserts nothing. A reflection error stops the
	 * remaining reminders of this event without failing the restore, while an SQLiteException is
	 * rethrown.
	 */
	public final void insertReminders(List<ReminderItem> reminders, String insertId) throws SQLiteException {
		String currentKey;
		String currentValue;
		try {
			ContentValues reminderValues = new ContentValues();
			if (reminders == null) {
				return;
			}
			for (ReminderItem reminder : reminders) {
				for(Field field : ReminderItem.class.getFields()) {
					currentKey = field.getName();
					if(field.get(reminder) != null) {
						currentValue = field.get(reminder).toString();

						if (currentValue != null) {
							reminderValues.put(currentKey, currentValue);
						}
					}
				}
				reminderValues.put("event_id", insertId);
				contentResolver.insert(reminderUri, reminderValues);
			}

		} catch (IllegalAccessException ex) {
			MLog.e(ex);
		} catch (IllegalArgumentException ex) {
			MLog.e(ex);
		} catch (SQLiteException ex) {
			MLog.e(ex);
			throw ex;
		}
	}

	/**
	 * Walks every event matching the access selection and original-id filter, keeps those of the
	 * local calendar that are not deleted, and builds a CalendarItem for each with its reminders
	 * and sub items. The early checks each report an error and complete(null); the cursor count
	 * and getBackupItemCount must both be non-zero. The final path returns the item list even when
	 * it is empty, after reporting ERROR_NO_DATA.
	 */
	public final ComponentItems backupItems(ProgressNotifier notifier) {			
		Cursor tmpCursor = contentResolver.query(eventUri, null, accessSelection + getOriginalIdFilter(), null, null);		

		if (tmpCursor == null) {
			MLog.e("Cannot access to Event DB");
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
			return null;
		}

		// getBackupItemCount filters by calendar_id and deleted, so it serves as the progress
		// total, whereas tmpCursor also holds rows of other calendars that the loop passes over.
		int backupCount = getBackupItemCount();
		if (tmpCursor.getCount() <= 0 || backupCount == 0) {
			MLog.e("This phone has not Event");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			closeCursor(tmpCursor);
			notifier.complete(null);
			return null;
		}

		else if (tmpCursor.moveToFirst() == false) {
			MLog.e("This phone has not Event");
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			closeCursor(tmpCursor);
			notifier.complete(null);
			return null;
		} else if (!hasLocalCalendar) {
			MLog.e("This phone has not local calendar");
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			closeCursor(tmpCursor);
			notifier.complete(null);
			return null;
		} else {
			int progressIndex = 0;
			long totalSize = backupCount;

			notifier.progress(progressIndex, totalSize, 0);

			CalendarItems items = new CalendarItems();

			do {
				if (cancelled) {
					MLog.i("Calendar", "User input cancel command");
					cancelled = false;
					closeCursor(tmpCursor);
					return null;
				}
				String calId = tmpCursor.getString(tmpCursor.getColumnIndex("calendar_id"));
				
				// The outer query does not filter by calendar, so rows of other calendars fall
				// through here without adding progress.
				if (calId != null && calendarId != null && calId.equals(calendarId)){
					int deletedNumber = tmpCursor.getColumnIndex("deleted");
					
					// Inside a do-while, continue jumps to the loop condition, so a deleted row
					// still advances the cursor.
					if (deletedNumber != -1 && Integer.parseInt(tmpCursor.getString(deletedNumber)) == 1) {
							continue;
					}
					CalendarItem resultItem = new CalendarItem();
					
					for (Field field : CalendarItem.class.getFields()) {
						String key = field.getName();
						
						// Each public field is filled from the column of the same name, read with
						// getString; fields without a matching column keep their default, except
						// isLunar, which falls back to setLunar and then calendar_type.
						int columnIndex = tmpCursor.getColumnIndex(key);
						String columnValue = null;
						
						if (columnIndex < 0) {
							if (key.equals("isLunar")) {
								columnIndex = tmpCursor.getColumnIndex("setLunar");
								int type = tmpCursor.getColumnIndex("calendar_type");
								if (columnIndex > -1) {
									key = "setLunar";
								} else if (type > -1) {
									columnIndex = type;
									key = "calendar_type";
								} else {
									continue;
								}
							} else {
								continue;
							}
						}
						
						columnValue = tmpCursor.getString(columnIndex);
						
						// calendar_type values are stored as flags: the Gregorian name becomes 0,
						// the lunisolar name 1, and any other value is kept as read.
						if (key.equals("calendar_type")) {
							if (columnValue.equals("GregorianCalendar")) {
								columnValue = "0";
							} else if (columnValue.equals("KoreanLunisolarCalendar")) {
								columnValue = "1";
							}
						}
						
						try {
							field.set(resultItem, columnValue);
						} catch (IllegalArgumentException ex) {
							MLog.e(ex);
						} catch (IllegalAccessException ex) {
							MLog.e(ex);
						}
					}
					
					String searchID = tmpCursor.getString(tmpCursor.getColumnIndex("_id"));
					String sql = "event_id" + "=" + searchID;
					Cursor tmp1Cursor = null;
					
					List<ReminderItem> reminders = new ArrayList<ReminderItem>();
					try {
						// Reminders of this event are read in ascending minutes order; a reminder
						// row is dropped whole when any ReminderItem field has no column, a row
						// that throws is passed over, and an exception from the query itself is
						// logged, keeping the reminders gathered so far.
						tmp1Cursor = contentResolver.query(reminderUri, null, sql, null, "minutes" + " ASC");
						
						if (tmp1Cursor != null && tmp1Cursor.moveToFirst()) {
							do {
								try {
									ReminderItem reminderResult = new ReminderItem();
									for (Field field : ReminderItem.class.getFields()) {
										int i = tmp1Cursor.getColumnIndex(field.getName());
										if (i < 0) {
											reminderResult = null;
											break;
										}
										
										field.set(reminderResult, tmp1Cursor.getString(i));
									}
									if (reminderResult != null) {
										reminders.add(reminderResult);
									}
								} catch (SecurityException e) {
									throw e;
								} catch (Exception e) {
									// skip this row
									continue;
								}
							}
							while (tmp1Cursor.isClosed() == false && tmp1Cursor.moveToNext());
						}
						
					} catch (Exception e) {
						MLog.e(e);
					} finally {
						closeCursor(tmp1Cursor);
					}
					
					// An empty list is stored as null, as are empty sub-item lists below.
					if (reminders.size() == 0) {
						reminders = null;
					}
					resultItem.reminders = reminders;
					
					// Only events whose rrule passes StringUtil.isNotNull get sub items: the rows
					// whose original_id is this event's _id, with deleted 0 and access level 700,
					// each read with the same field rules and given its own reminders.
					if (StringUtil.isNotNull(resultItem.rrule)) {
						List<CalendarSubItem> subItems = new ArrayList<CalendarSubItem>();
						
						Cursor tmpCursor2 = null;
						
						StringBuilder selection = new StringBuilder();
						selection.append("original_id").append(" = ?")
								.append(" AND ").append("deleted").append(" = ?")
								.append(" AND ").append("calendar_access_level").append(" = ?")
								;
						 
						try {
							tmpCursor2 = contentResolver.query(eventUri, null, selection.toString(), new String[] {searchID, "0", "700"}, null);
							if (tmpCursor2 == null) {
							} else if (tmpCursor2.moveToFirst() == false) {
							} else {
								do {
									String subCalID = tmpCursor2.getString(tmpCursor2.getColumnIndex("_id"));
									
									CalendarSubItem subItemResult = new CalendarSubItem();
									for (Field field : CalendarSubItem.class.getFields()) {
										String key = field.getName();
										
										int columnIndex = tmpCursor2.getColumnIndex(key);
										String columnValue = null;
										
										if (columnIndex < 0) {
											if (key.equals("isLunar")) {
												columnIndex = tmpCursor2.getColumnIndex("setLunar");
												int type = tmpCursor2.getColumnIndex("calendar_type");
												if (columnIndex > -1) {
													key = "setLunar";
												} else if (type > -1) {
													columnIndex = type;
													key = "calendar_type";
												} else {
													continue;
												}
											} else {
												continue;
											}
										}
										
										columnValue = tmpCursor2.getString(columnIndex);
										
										if (key.equals("calendar_type")) {
											if (columnValue.equals("GregorianCalendar")) {
												columnValue = "0";
											} else if (columnValue.equals("KoreanLunisolarCalendar")) {
												columnValue = "1";
											}
										}
										
										try {
											field.set(subItemResult, columnValue);
										} catch (IllegalArgumentException ex) {
											MLog.e(ex);
										} catch (IllegalAccessException ex) {
											MLog.e(ex);
										}
									}
									
									String subSearchID = "event_id=" + subCalID;
									
									Cursor tmp1SubCursor = null;
									try {
										tmp1SubCursor = contentResolver.query(reminderUri, null, subSearchID, null, "minutes" + " ASC");
										if (tmp1SubCursor != null && tmp1SubCursor.moveToFirst()) {
											do {
												try {
													ReminderItem reminderResult = new ReminderItem();
													for (Field field : ReminderItem.class.getFields()) {
														int i = tmp1SubCursor.getColumnIndex(field.getName());
														
														if (i < 0) {
															reminderResult = null;
															break;
														}
														field.set(reminderResult, tmp1SubCursor.getString(i));
													}
													if (reminderResult != null) {
														subItemResult.reminders.add(reminderResult);
													}
												} catch (SecurityException e) {
													throw e;
												} catch (Exception e) {
													// skip this row
													continue;
												}
											}
											while (tmp1SubCursor.isClosed() == false && tmp1SubCursor.moveToNext());
											
											if (subItemResult.reminders.size() == 0) {
												subItemResult.reminders = null;
											}
										}
									} catch (Exception e) {
										MLog.e(e);
									} finally {
										closeCursor(tmp1SubCursor);
									}
									
									subItems.add(subItemResult);
								}
								while (tmpCursor2.isClosed() == false && tmpCursor2.moveToNext());
								
							}
						} catch (Exception e) {
							// A failure anywhere in the sub-item read is logged, and the sub items
							// collected so far are still attached.
							MLog.e(e);
						}
						
						finally {
							closeCursor(tmpCursor2);
						}
						
						if (subItems.size() == 0) {
							subItems = null;
						}
						resultItem.subItems = subItems;
					}
					
					items.getCalendarItems().add(resultItem);
					
					progressIndex++;
					MLog.i("Calendar", "Backup progress (" + progressIndex + " / "  + totalSize + ")");
					logStartTime(resultItem.dtstart);
					notifier.progress(progressIndex, totalSize);
				}
				
			} while (tmpCursor.isClosed() == false && tmpCursor.moveToNext());

			if (items.getCalendarItems().size() > 0) {
				MLog.i("Calendar", "Backup complete");
				notifier.complete(items);
			} else {				
				notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
				notifier.complete(null);
			}
			closeCursor(tmpCursor);
			return items;
		}	
	}

	/**
	 * Returns " AND original_id IS NULL" when the events table has that column and an empty string
	 * otherwise, also when the query throws. The leading AND means it must be appended to an
	 * existing condition, as the callers do after accessSelection. It runs a full events query on
	 * every call just to read the column list.
	 */
	public final String getOriginalIdFilter() {
		Cursor cursor = null;
		String ret = "";
		try {
			cursor = contentResolver.query(eventUri, null, null, null, null);
			int columnsIndex = -1;
			if (cursor != null) {
				columnsIndex = cursor.getColumnIndex("original_id");
				if (columnsIndex == -1) {
					MLog.i("CalendarContract.Events.ORIGINAL_ID column is not exist");
				} else {
					MLog.i("CalendarContract.Events.ORIGINAL_ID column is exist");
				}
				cursor.close();
			}
			if (columnsIndex != -1) {

				ret += " AND " + "original_id" + " IS NULL";
			}
		} catch (Exception ex) {
			MLog.e(ex);
		} finally {
			closeCursor(cursor);
		}

		return ret;
	}
	
	/**
	 * Formats only when debug logging is on; the value is parsed as epoch milliseconds, and a null
	 * or non-numeric startTime is caught and logged.
	 */
	public final void logStartTime(String startTime) {
		if (!MLog.isDebugEnabled()) {
			return;
		} 
		
		try {
			SimpleDateFormat transFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			MLog.d("Calendar", "Calendar startTime :: " + transFormat.format(Long.parseLong(startTime)));
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	/**
	 * Always reports 0; no size is computed for calendar data.
	 */
	@Override
	public long getBackupSize() {
		return 0;
	}

}
