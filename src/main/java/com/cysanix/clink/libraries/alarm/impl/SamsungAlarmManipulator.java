/*
 * Reads alarm rows from a content provider into AlarmItems and writes AlarmItems back as batched
 * inserts. It translates between item fields and provider columns: alarmtime as an hhmm integer,
 * repeattype as a field of 4-bit groups per day, and snooze and sound codes. Writing either clears
 * the table first or, when the options ask to skip duplicates, filters items against existing rows
 * by time, repeat field and name. Surviving items are sorted, turned into ContentValues by
 * fillContentValues and buildContentValuesList, and applied in batches of 30. The inherited
 * isCancel flag is polled once per item in each per-item loop, so a cancel stops reading or
 * writing at the next item.
 */
package com.cysanix.clink.libraries.alarm.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.alarm.AlarmItem;
import com.cysanix.clink.libraries.alarm.AlarmItems;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SamsungAlarmManipulator extends AlarmManipulator {
	public String		tag		= SamsungAlarmManipulator.class.getName();
	/**
	 * Read only by writeToProvider to choose between clearing the table and skipping duplicates; a
	 * null options object means clear.
	 */
	public ComponentOptions options;
	
	public SamsungAlarmManipulator(Context context, Uri contentUri, ComponentOptions options) {
		super(context, contentUri);
		this.options	= options;
	}
		
	
	/**
	 * Counts the rows of an unfiltered query on contentUri; a null cursor or any exception gives
	 * 0, with the exception logged.
	 */
	@Override
	public int getItemCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			if(cursor != null) {
				count = cursor.getCount();
			}
		} catch(Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(cursor);
		}
		return count;
	}
	

	/**
	 * Builds one AlarmItem per row by matching column names, so columns missing from the cursor
	 * leave the item's defaults and unknown columns are ignored. Returns null if cancelled
	 * mid-way. If the query itself fails the error is reported and an empty AlarmItems is
	 * returned; a null cursor also takes that path, since it fails at getCount.
	 */
	@Override
	public AlarmItems readFromProvider(ProgressNotifier progressNotifier) {
		Cursor cursor = null;
		AlarmItems restoreDatas = new AlarmItems();
		
		try {
			cursor = context.getContentResolver().query(contentUri, null, null, null, null);

			int totalCount =  cursor.getCount();
			int currentCount = 0;

			if (cursor.moveToFirst()) {
				// The initial progress call is sent only when there is at least one row.
				progressNotifier.progress(0, totalCount, 0);

				do {
					if (isCancel.get()) {
						return null;
					}

					// A failure on one row reports an error and skips only that row; the loop goes
					// on with the next one.
					try {
						AlarmItem backupItem = new AlarmItem();

						for (int index = 0; index < cursor.getColumnCount(); index++) {

							String columnName = cursor.getColumnName(index);
							if (columnName.equals("_id")) {
								backupItem.id = cursor.getInt(index);
							} else if (columnName.equals("name")) {
								backupItem.title = cursor.getString(index);
							} else if (columnName.equals("active")) {
								if (cursor.getInt(index) == 1)
									backupItem.isEnabled = true;
								else
									backupItem.isEnabled = false;
							} else if (columnName.equals("alarmsound")) {
								// Sound codes are 0 for sound only, 1 for vibration only and
								// anything else for both; fillContentValues writes 2 for both.
								int sound = cursor.getInt(index);
								if (sound == 0) {
									backupItem.isSound = true;
									backupItem.isVibration = false;
								} else if (sound == 1) {
									backupItem.isSound = false;
									backupItem.isVibration = true;
								} else {
									backupItem.isSound = true;
									backupItem.isVibration = true;
								}
							} else if (columnName.equals("alarmtime")) {
								// The stored value is hour*100+min with no leading zero, so it is
								// padded to four digits first: 730 becomes "0730", giving hour 7
								// and minute 30.
								String convertedTime = String.format("%04d", cursor.getInt(index));
								int hour = Integer.parseInt(convertedTime.substring(0, 2));
								int min = Integer.parseInt(convertedTime.substring(2, 4));
								backupItem.hour = hour;
								backupItem.min = min;
								
							} else if (columnName.equals("alerttime")) {
								Calendar calendar = Calendar.getInstance();
								// Calendar.MONTH is zero-based, so month holds 0 to 11;
								// getDateDaysOfWeek passes it back to Calendar.set unchanged.
								calendar.setTimeInMillis(cursor.getLong(index));
								backupItem.year = String.valueOf(calendar.get(Calendar.YEAR));
								backupItem.month = String.valueOf(calendar.get(Calendar.MONTH));
								backupItem.day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

							} else if (columnName.equals("repeattype")) {
								// repeattype holds eight 4-bit groups. It is left-padded to 32
								// binary digits so each group sits at a fixed offset; a negative
								// int already has 32 digits.
								String daysOfWeek = Integer.toBinaryString(cursor.getInt(index));
								
								String dummy = "";
								for (int i = 0; i < 32-daysOfWeek.length(); i ++) {
									dummy += "0";
								}
								daysOfWeek = dummy + daysOfWeek;
															
								String realDaysOfWeek = "";
								char[] readRealDaysOfWeekArr = new char[7];
								
								// Group 0 belongs to day index 6 and groups 1 to 6 to indexes 0 to
								// 5; a group of 0000 means off and any other value on. Example:
								// 0x11000005 splits into 0001, 0001, five groups of 0000 and 0101,
								// which gives "1000001".
								for (int i = 0; i < 7; i++) {
									if (i - 1 < 0)
										readRealDaysOfWeekArr[6] = daysOfWeek.substring(4 * i, 4 * (i + 1)).equals("0000") ? '0' : '1';
									else
										readRealDaysOfWeekArr[i - 1] = daysOfWeek.substring(4 * i, 4 * (i + 1)).equals("0000") ? '0' : '1';
									
								}
								realDaysOfWeek = new String(readRealDaysOfWeekArr); 
								
								// The last group is the repeat flag: 0101 means repeating,
								// anything else (changeDaysOfWeek writes 0001) a single
								// occurrence.
								boolean isRepeat = daysOfWeek.substring(28, 32).equals(
										"0101") ? true : false;
								backupItem.daysOfWeek = realDaysOfWeek;
								backupItem.isRepeat = isRepeat;								
							
							} else if (columnName.equals("snzactive")) {
								backupItem.snzactive = cursor.getInt(index);
							} else if (columnName.equals("snzduration")) {
								backupItem.snzduration = cursor.getInt(index);
							} else if (columnName.equals("snzrepeat")) {
								backupItem.snzrepeat = cursor.getInt(index);
							} else if (columnName.equals("snzcount")) {
								backupItem.snzcount = cursor.getInt(index);
							} else if(columnName.equals("dailybrief")) {
								backupItem.dailybrief = cursor.getInt(index);
							}

						}

						restoreDatas.getAlarmItems().add(backupItem);
						currentCount++;
						
						progressNotifier.progress(currentCount, totalCount);
						
					} catch (Exception e) {
						progressNotifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
					}
				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			progressNotifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
			MLog.e(e);
		} finally {
			closeCursor(cursor);
		}

		return restoreDatas;
	}

	/**
	 * Returns false only when the input list is null or empty; cancellation and every other path
	 * return true. Without duplicate skipping, all existing rows are deleted first, and a failed
	 * delete is only logged. Insert operations are collected and applied whenever 30 are pending
	 * or the last item has been handled. An OperationApplicationException during a batch becomes
	 * NeedRetryException, SQLiteException and SecurityException are rethrown, and other runtime
	 * errors drop the pending batch and continue.
	 */
	@Override
	public boolean writeToProvider(AlarmItems items, int snoozeType, ProgressNotifier progressNotifier) throws NeedRetryException {

		List<AlarmItem> alarmItems = items == null ? null : items.getAlarmItems();
		
		int totalCount = alarmItems != null ? alarmItems.size() : 0;
		
		if (totalCount == 0) {
			return false;
		} else if (options == null || !options.isSkipDubplicateItems()) {
			/**
			 * Not skipping duplicates: clear existing alarms first
			 */
			try {
				deleteAll("_id");				
			} catch (Exception e) {
				MLog.e(e);
			}
			progressNotifier.progress(0, totalCount, 0);
		} else {
			MLog.d(tag, "++ checkSamsungAlarmDuplication");
			if(alarmItems != null) {
				ArrayList<AlarmItem> restoredItems = new ArrayList<AlarmItem>();
				boolean isFail = false;
				int total = alarmItems.size();
				int complete = 0;

				for (AlarmItem item : alarmItems) {
					if (isCancel.get()) {
						isFail = true;
						break;
					}
					
					/**
					 * Check if an item is duplicated
					 */
					try {
						// Columns and args use the same null-title condition, so each ? in the
						// selection lines up with its value.
						List<String> columns = buildDuplicationColumns(item.title);
						List<String> args = buildDuplicationValues(item);
						StringBuilder placeholders = buildSelection(columns);
						// An exception from this lookup is caught below and reported, and the item
						// is left out of restoredItems, so it is not written.
						boolean hasDuplicate = hasDuplicate(placeholders, args);

						if (!hasDuplicate) {
							// A dated one-off alarm may cover several days; addItemsSplitByDays
							// checks and keeps each day separately and rewrites args while doing
							// so.
							boolean isDateOnce = hasDateInfoInAlarmItem(item);
							if (isDateOnce && !item.isRepeat) {
								addItemsSplitByDays(item, restoredItems, placeholders, args);
							} else {
								restoredItems.add(item);
							}
						}
					} catch (Exception e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
					} finally {
						closeCursor(null);
					}
					
					complete++;
					progressNotifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, complete, total);
				}

				// On cancel the method returns before any insert; nothing was deleted in this
				// branch, so the provider is left as it was.
				if (isFail) {
					return true;
				}
				
				alarmItems	= restoredItems;
			} else {
				MLog.d(tag, "NULL ERROR");
				alarmItems	= null;
			}

			if (isCancel.get()) {
				return true;
			}

			if (alarmItems == null) {
				return true;
			}

			// From here totalCount counts only the items that passed the check, so insert progress
			// runs against the filtered size.
			totalCount = alarmItems.size();
		}
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		if(alarmItems.size() > 1) {
			// Sorts by the item id read from _id on KitKat and later. Below KitKat every
			// comparison returns 0, and because Collections.sort is stable the order stays as
			// given.
			Collections.sort(alarmItems, new Comparator<AlarmItem>() {
				
				@Override
				public int compare(AlarmItem lhs, AlarmItem rhs) {
					int result = 0;
					if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ) {
						result	= Integer.compare(lhs.id, rhs.id);
					}
					
					return result;
				}
				
			});
		}

		// remainingCount reaches 0 on the last item, which forces the final partial batch to be
		// applied.
		int remainingCount = totalCount;
		int count = 0;
		for (AlarmItem item : alarmItems) {
			// A cancel leaves the operations collected since the last applied batch unapplied.
			if (isCancel.get()) {
				break;
			}
			remainingCount--;
			count++;

			try {
				// A one-day string comes back only for a dated item with no days set; otherwise
				// the item's own days are used.
				String dateDaysOfWeek = getDateDaysOfWeek(item);
				String daysOfWeek = dateDaysOfWeek == null ? item.daysOfWeek : dateDaysOfWeek;

				ContentValues values = new ContentValues();

				fillContentValues(values, item, snoozeType, daysOfWeek);

				List<ContentValues> listContentValues = buildContentValuesList(values, item, daysOfWeek);
				// A null list means buildContentValuesList produced no alert time, so the item
				// adds no operation but still counts toward progress.
				if (listContentValues != null) {
					for (ContentValues contentValues : listContentValues) {
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentUri);
						if (builder == null) {
							throw new Exception();
						}
						operations.add(builder.withValues(contentValues).build());
					}
				}
			} catch (Exception e) {
				MLog.e(e);
				progressNotifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
				// A failed item is skipped. On the last item the loop falls through instead, so
				// operations already pending are still applied.
				if (remainingCount > 0)
					continue;
			}

			if (progressNotifier != null)
				progressNotifier.progress(ProgressNotifier.ProgressType.INSERT, count, totalCount);

			try {
				// apply in batches of 30, or with whatever is left at the end
				if ((operations.size() < 30) && remainingCount >  0)
					continue;

				if(operations.size() > 0) {
					applyBatch(operations);
					operations.clear();
				}
			} catch (SQLiteException e) {
				MLog.e(e);
				// The count sent with the error is the number of items after the current one: item
				// 40 of 100 gives 60.
				progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), totalCount - count);
				operations.clear();
				throw e;
			} catch (SecurityException e) {
				MLog.e(e);
				progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - count);
				operations.clear();
				throw e;
			} catch (OperationApplicationException e) {
				MLog.e(e);
				// Here the count is the size of the failed batch, which is discarded before
				// NeedRetryException is thrown.
				progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), operations.size());
				operations.clear();
				throw new NeedRetryException();
			} catch (RuntimeException e) {
				MLog.e(e);
				progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), operations.size());
				operations.clear();
			} catch (Exception e) {
				MLog.e(e);
				progressNotifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
			}
		}

		return true;
	}

	/**
	 * Puts every column of one alarm except alerttime, which buildContentValuesList adds; the
	 * repeattype put here may be replaced there. daysOfWeek is the string chosen by the caller and
	 * may differ from item.daysOfWeek. Each call also runs one query to probe the provider's
	 * columns.
	 */
	public final void fillContentValues(ContentValues values, AlarmItem item, int snoozeType, String daysOfWeek) {

		// The name falls back from title to memo to an empty string, so the column is never null.
		if (item.title != null && item.title.length() > 0) {
			values.put("name", item.title);
		} else if (item.memo != null && item.memo.length() > 0) {
			values.put("name", item.memo);
		} else {
			values.put("name", "");
		}

		values.put("active", item.isEnabled ? 1 : 0);
		
		// Code 0 covers both sound only and neither, which readFromProvider reads back as sound
		// only; 1 is vibration only and 2 is both. alarmuri is set the same way in both branches.
		int soundType = 0;

		if (item.isSound) {
			values.put("alarmuri", "content://media/internal/audio/media/" + getRingtoneId());
			if (item.isVibration)
				soundType = 2;
		} else {
			values.put("alarmuri", "content://media/internal/audio/media/" + getRingtoneId());
			if (item.isVibration)
				soundType = 1;
		}
		values.put("alarmsound", soundType);
		
		// snzactive is copied from the item unless the snooze minutes below are mapped, which
		// forces it to 1.
		int mSnoozeActive = item.snzactive;

		// A stored snzduration of 0 or more is kept, except that 0 becomes 1 on Android M and
		// later. Otherwise item.snooze minutes map to a code: 5 gives 1, 10 gives 2, 15 gives 3,
		// and 20, 25, 30 or 60 give 4. Any other value gives 0 before M and 1 from M on, and
		// leaves snzactive as copied.
		if (item.snzduration > -1) {
			if (item.snzduration == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				values.put("snzduration", 1);
			} else {
				values.put("snzduration", item.snzduration);
			}
		} else {
			switch (item.snooze) {
				case 5:
					values.put("snzduration", 1);
					mSnoozeActive = 1;
					break;

				case 10:
					values.put("snzduration", 2);
					mSnoozeActive = 1;
					break;

				case 15:
					values.put("snzduration", 3);
					mSnoozeActive = 1;
					break;
				case 20:
				case 25:
				case 30:
				case 60:
					values.put("snzduration", 4);
					mSnoozeActive = 1;
					break;
				default:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
						values.put("snzduration", 0);
					else
						values.put("snzduration", 1);
					break;
			}
		}

		// snzrepeat defaults to 2 when unset. On M and later a stored value is also replaced by 2
		// when item.snzduration is 0 or 1. The test reads the raw item.snzduration, so an item
		// with snzduration -1 keeps its stored snzrepeat.
		if (item.snzrepeat > -1) {
			if (item.snzduration == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				values.put("snzrepeat", 2);
			} else if (item.snzduration == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				values.put("snzrepeat", 2);
			} else {
				values.put("snzrepeat", item.snzrepeat);
			}
		} else {
			values.put("snzrepeat", 2);
		}

		values.put("snzcount", item.snzcount);
		values.put("snzactive", mSnoozeActive);

		// notitype is 256 when snooze ends up active and 0 otherwise.
		int notitype = mSnoozeActive == 1 ? 256 : 0;

		values.put("notitype", notitype);

		// An enabled holiday-off writes 20 for type 0 and 4 for any other type, a disabled one
		// writes 0, and a negative (unset) value falls back to the stored dailybrief.
		if(item.holiday_off_enable > -1) {
			if(item.holiday_off_enable > 0) {
				if(item.holiday_off_type == 0)
					values.put("dailybrief", 20);
				else
					values.put("dailybrief", 4);
			} else {
				values.put("dailybrief", 0);
			}
		} else {
			values.put("dailybrief", item.dailybrief);	
		}
		
		boolean isExistVibrationPattern = false;

		// These columns get the same fixed values for every written alarm, whatever the item
		// holds.
		values.put("sbdactive", 0);
		values.put("sbdduration", 1);
		values.put("sbdtone", 0);
		
		values.put("alarmtone", 21);
		values.put("volume", 11);
		values.put("sbduri", 0);

		// The location columns are put, as zeros, only when snoozeType is 0; for other values they
		// are left out of values.
		if(snoozeType == 0) {
			values.put("locationactive", 0);
			values.put("latitude", 0);
			values.put("longitude", 0);
		} 

		Cursor cursor = null;
		try {
			// The selection "0" is false for every row, so the query returns no rows but still
			// exposes the column names, which is enough to see whether vibrationpattern exists.
			cursor = context.getContentResolver().query(contentUri,
					new String[] { "*" }, "0", null, null);

			if (cursor != null) {
				String[] columnNames = cursor.getColumnNames();
				for (String columnName : columnNames) {
					if (columnName.compareTo("vibrationpattern") == 0) {
						isExistVibrationPattern = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			// column check failed: treat the vibration pattern column as absent
			isExistVibrationPattern = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (isExistVibrationPattern) {
			values.put("vibrationpattern", 50035);
		}

		// The hour and the two-digit minute are joined as text: 7:05 gives "705", stored as 705,
		// which readFromProvider pads back to "0705".
		values.put("alarmtime",  Integer.parseInt("" +
				item.hour + String.format("%02d", item.min)));

		values.put("repeattype", changeDaysOfWeek(daysOfWeek, item.isRepeat));
		values.put("createtime", System.currentTimeMillis());			
	}
	
	
	/**
	 * Convert Date information if date info exist in AlarmItem
	 */
	public final String getDateDaysOfWeek(AlarmItem item) {
		// Returns a Monday-first string with a single '1' only when the item has no days set but
		// carries a date; otherwise it returns null. A Wednesday (DAY_OF_WEEK 4) gives "0010000".
		// A Sunday (1) matches no i from 2 to 8 directly and is placed by the i == 8 case, giving
		// "0000001".
		String dateDaysOfWeek = null;
		boolean originalIsOnlyOneDate = item.daysOfWeek.equals("0000000") && hasDateInfoInAlarmItem(item);
		if (originalIsOnlyOneDate) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.parseInt(item.year), Integer.parseInt(item.month),
					Integer.parseInt(item.day), item.hour, item.min);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			StringBuilder builder = new StringBuilder();
			// Monday first, Sunday in the last position
			for (int i = Calendar.MONDAY; i < 9; i++) {
				if (i == dayOfWeek) {
					builder.append(1);
				} else if (i == 8 && dayOfWeek == Calendar.SUNDAY) {
					builder.append(1);
				} else {
					builder.append(0);
				}
			}
			dateDaysOfWeek = builder.toString();
		} else {
			dateDaysOfWeek = null;
		}
		return dateDaysOfWeek;
	}

	
	/**
	 * Produces values in the order buildDuplicationColumns lists the columns: the alarmtime text
	 * (7:05 gives "705"), the repeattype integer as text with the item's repeat flag, and the
	 * title when it is non-null. addItemsSplitByDays later overwrites index 1.
	 */
	public final List<String> buildDuplicationValues(AlarmItem item) {
		List<String> args = new ArrayList<String>();

		String alarmTime = null;
		StringBuilder alarmTimeBuilder = new StringBuilder();
		alarmTimeBuilder.append(item.hour)
					.append(String.format("%02d", item.min));
		alarmTime = alarmTimeBuilder.toString();
		args.add(alarmTime);
		
		args.add(String.valueOf((item.isRepeat)? changeDaysOfWeek(item.daysOfWeek, true) : changeDaysOfWeek(item.daysOfWeek, false)));
		
		String name = item.title;
		if (name != null) {
			args.add(name);
		}

		return args;
	}
	
	/**
	 * The name column is added only for a non-null title, the same condition
	 * buildDuplicationValues uses, so both lists stay the same length.
	 */
	public final List<String> buildDuplicationColumns(String name) {
		List<String> columns = new ArrayList<String>();
		columns.add(DuplicationConstants.Alarm.SAMSUNG_ALARM.ALARMTIME);
		columns.add(DuplicationConstants.Alarm.SAMSUNG_ALARM.REPEATTYPE);
		if (name != null) {
			columns.add(DuplicationConstants.Alarm.SAMSUNG_ALARM.NAME);
		}
		return columns;
	}
	
	
	/**
	 * Joins the columns into "col = ?" terms separated by AND: three columns give "a = ? AND b = ?
	 * AND c = ?", and an empty list gives an empty selection.
	 */
	public final StringBuilder buildSelection(List<String> columns) {
		StringBuilder selection = new StringBuilder();
		
		for (int i = 0; i < columns.size(); i++) {
			selection.append(columns.get(i)).append(" = ?");
			
			boolean isNotEnd = i != columns.size() - 1;
			if (isNotEnd) {
				selection.append(" AND ");
			}
		}
		
		return selection;
	}

	/**
	 * True when at least one row matches; a null cursor counts as no match. Query exceptions
	 * propagate to the caller.
	 */
	public final boolean hasDuplicate(StringBuilder selection, List<String> selectionArgs) throws Exception {
		Cursor cursor = context.getContentResolver().query(
				contentUri,
				null,
				selection.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]),
				null);

		boolean exist = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * If Original item has date information and is not repeat,
	 * Add split alarm items that have only one day
	 */
	public final void addItemsSplitByDays(AlarmItem originalItem,
			List<AlarmItem> restoredItems,
			StringBuilder selection,
			List<String> selectionArgs) throws Exception {
		
		// "1010000" splits into "1000000" and "0010000". Each one-day variant is looked up with
		// args[1] replaced by its repeattype and, if absent, added as a clone carrying that day.
		// With zero or one day set, the original item, already checked by the caller, is added as
		// is. The caller's args list is changed in place.
		List<String> splitDaysOfWeek = divideDaysOfWeek(originalItem.daysOfWeek);
		if (splitDaysOfWeek.size() > 1) {
			for(int i=0; i < splitDaysOfWeek.size(); i++) {
				selectionArgs.remove(1);
				selectionArgs.add(1, String.valueOf((originalItem.isRepeat)? changeDaysOfWeek(splitDaysOfWeek.get(i),
						true) : changeDaysOfWeek(splitDaysOfWeek.get(i), false)));
				boolean hasSplittedDaysDuplicate = hasDuplicate(selection, selectionArgs);
				if (!hasSplittedDaysDuplicate) {
					AlarmItem splittedItem = (AlarmItem) originalItem.clone();
					splittedItem.daysOfWeek = splitDaysOfWeek.get(i);
					restoredItems.add(splittedItem);
				}
			}						
		} else {
			restoredItems.add(originalItem);
		}
	}


	/*
	 * Convert a 7-character days-of-week string into the Samsung repeattype bit field:
	 * 4 bits per day, the day at index 6 first, then indexes 0..5,
	 * and a last nibble of 0101 when repeating, 0001 otherwise.
	 */
	public int changeDaysOfWeek(String daysOfWeek, boolean isRepeat) {
 		// Example: "1000001" with isRepeat true gives 0001, 0001, five groups of 0000 and 0101,
 		// which is 0x11000005 or 285212677. The first group is at most 0001, so the 32-digit
 		// binary always fits a positive int. Needs at least 7 characters.
 		StringBuilder convertedDaysOfWeek = new StringBuilder();
		for (int index = 0; index < 6; index++) {
 			convertedDaysOfWeek.append(daysOfWeek.charAt(index) == '0' ? "0000" : "0001");
 		}

		String repeatedString = daysOfWeek.charAt(6) != '0' ? "0001" : "0000";
		String datePickerUsed = (isRepeat) ? "0101" : "0001";

		String alarmManiRepeat = repeatedString + convertedDaysOfWeek.toString() + datePickerUsed;
		int result = Integer.parseInt(alarmManiRepeat, 2);

		return result;
	}
	
	
	/**
	 * Return one days-of-week string for each day set in the given one
	 */
	public List<String> divideDaysOfWeek(String daysOfWeek) {
		// Needs at most 7 characters, since positions are set in a 7-character template; any
		// character other than '1' counts as off. With no day set the list is empty.
		StringBuilder oneDayDaysOfWeek = new StringBuilder("0000000");
		ArrayList<String> splitedDayOfWeeks = new ArrayList<String>();
		
		for (int i = 0; i < daysOfWeek.length(); i++){
			if (daysOfWeek.charAt(i) == '1') {
				oneDayDaysOfWeek.setCharAt(i, '1');
				splitedDayOfWeeks.add(oneDayDaysOfWeek.toString());
				oneDayDaysOfWeek.setCharAt(i, '0');				
				
			}
		}
		return splitedDayOfWeeks;
	}
	
	
	/**
	 * Build the values that will be inserted to Samsung AlarmManager Provider
	 */
	public final List<ContentValues> buildContentValuesList(ContentValues values, AlarmItem item, String daysOfWeek) {
		// Returns null when getExceptPastAlarms returns nothing or getNextTargetTime returns 0, so
		// the caller inserts nothing for the item. A dated one-off yields one entry per returned
		// time. A dated repeating alarm keeps the repeattype from fillContentValues. An undated
		// one gets the repeat flag, or, when no day is set, a non-repeat value built from
		// getModifiedDayOfWeek of its alert time.
		List<ContentValues> listContentValues = new ArrayList<ContentValues>();
		if (hasDateInfoInAlarmItem(item)) {
			if (!item.isRepeat) { // 단발 (반복 없는 날짜)
				Calendar alertTime = getCalendarModifiedDate(item.year, item.month, item.day);
				ArrayList<Long> listLongCalMillis = getExceptPastAlarms(daysOfWeek, alertTime, item.hour, item.min);

				boolean exceptPastAlarm = listLongCalMillis == null || listLongCalMillis.size() == 0;
				if (exceptPastAlarm) {
					return null;
				} else {
					for (int i = 0; i < listLongCalMillis.size(); i++) {
						ContentValues cv = new ContentValues();
						// Each copy starts from values, so the shared columns repeat in every
						// entry while repeattype and alerttime differ.
						cv.putAll(values);
						cv.put("repeattype", changeDaysOfWeek(
								getModifiedDayOfWeek(listLongCalMillis.get(i)), false));
						cv.put("alerttime", listLongCalMillis.get(i));

						listContentValues.add(cv);
					}
				}
			} else {
				Calendar cal = Calendar.getInstance();
				long alertTime = getNextTargetTime(daysOfWeek, item.hour, item.min, cal);

				boolean exceptPastAlarm = alertTime == 0;

				if (exceptPastAlarm) {
					return null;
				} else {
					// Here values itself is modified and returned, whereas the one-off branch
					// works on copies.
					values.put("alerttime", alertTime);
					listContentValues.add(values);
				}
			}
		} else {
			Calendar cal = Calendar.getInstance();
			long alertTime = getNextTargetTime(daysOfWeek, item.hour, item.min, cal);
			
			boolean exceptPastAlarm = alertTime == 0;
			
			if (exceptPastAlarm) {
				return null;
			} else {
				values.put("alerttime", alertTime);
				if (daysOfWeek.equals("0000000")) {
					values.put("repeattype", changeDaysOfWeek(
							getModifiedDayOfWeek(alertTime), false));
				} else {
					values.put("repeattype", changeDaysOfWeek(
							daysOfWeek, true));
				}
				listContentValues.add(values);
				
			}
		}
		
		return listContentValues;
	}
}
