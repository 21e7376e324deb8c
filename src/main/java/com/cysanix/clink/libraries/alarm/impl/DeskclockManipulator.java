/*
 * Copies alarms between a clock content provider and AlarmItem lists for backup and restore.
 * readFromProvider turns each row into an AlarmItem and re-encodes the integer daysofweek bit mask
 * as a string of 0s and 1s whose order depends on the device manufacturer. putDaysOfWeek and the
 * duplicate check in writeToProvider undo that encoding. writeToProvider either deletes all
 * existing rows first or, when the options ask to skip duplicates, drops items that match an
 * existing row; it then inserts the rest in batches of up to 30 built by buildContentValues. The
 * long loops poll the inherited isCancel flag between items.
 */
package com.cysanix.clink.libraries.alarm.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.alarm.AlarmItem;
import com.cysanix.clink.libraries.alarm.AlarmItems;
import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.Manufacturer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeskclockManipulator extends AlarmManipulator {
	
	/**
	 * Used as the log tag for the debug messages in writeToProvider.
	 */
	public String className = DeskclockManipulator.class.getName();
	public ComponentOptions options;
	/**
	 * Read once in the constructor. PANTECH devices keep the plain reversed bit order for
	 * daysofweek, and every other manufacturer gets the rotated order applied in readFromProvider.
	 */
	public Manufacturer manufacturer;

	public DeskclockManipulator(Context context, Uri contentUri, ComponentOptions options) {
		super(context, contentUri);
		this.options = options;
		this.manufacturer = new DeviceInfo(context).getManufacturer();
	}

	/**
	 * Counts every row behind contentUri. It returns 0 when the query yields null or throws, and
	 * the cursor is closed in both cases.
	 */
	@Override
	public int getItemCount() {
		Cursor c = null;
		int count = 0;

		try {
			c = context.getContentResolver().query(contentUri, null, null, null, null);

			if (c != null) {
				count = c.getCount();
			}
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(c);
		}

		return count;
	}

	/**
	 * Returns one AlarmItem per row, or null if cancelled mid-read. A row that throws is reported
	 * through notifier and skipped, and the remaining rows are still read.
	 */
	@Override
	public AlarmItems readFromProvider(ProgressNotifier notifier) {
		AlarmItems alarmItems = new AlarmItems();

		Cursor c = null;

		try {
			c = context.getContentResolver().query(contentUri, null, null, null, null);

			if (c != null) {
				long max = c.getCount();

				if (c.moveToFirst()) {
					int count = 0;
					notifier.progress(0, max, 0);

					while (true) {
						if (isCancel.get()) {
							return null;
						}

						try {
							AlarmItem r = new AlarmItem();
							// No column maps to these two flags, so every read item is marked
							// repeating and with sound.
							r.isRepeat = true;
							r.isSound = true;

							// Columns are matched by exact name and unknown ones are ignored, so
							// fields without a matching column keep whatever AlarmItem starts
							// with.
							for (int i = 0; i < c.getColumnCount(); i++) {
								String columnName = c.getColumnName(i);

								if (columnName.equals("enabled")) {
									if (c.getInt(i) == 0) {
										r.isEnabled = false;
									} else {
										r.isEnabled = true;
									}
								} else if (columnName.equals("vibrate")) {
									if (c.getInt(i) == 0) {
										r.isVibration = false;
									} else {
										r.isVibration = true;
									}
								} else if (columnName.equals("minutes")) {
									r.min = c.getInt(i);
								} else if (columnName.equals("hour")) {
									r.hour = c.getInt(i);
								} else if (columnName.equals("daysofweek")) {
									// A mask wider than seven bits is not padded or trimmed, so
									// its string comes out longer than seven characters.
									StringBuilder dayOfWeek = new StringBuilder(Integer.toBinaryString(c.getInt(i)));

									// String값을 7자리에 맞춰줌. 
									int padLength = 7 - dayOfWeek.length();
									StringBuilder strTemp = new StringBuilder();
									while (padLength > 0) {
										strTemp.append("0");
										padLength--;
									}
									strTemp.append(dayOfWeek);
									strTemp.reverse();
									// Example: stored value 3 gives "11", padded to "0000011" and
									// reversed to "1100000" so bit 0 comes first; for non-PANTECH
									// the first char then moves to the end, giving "1000001".
									if (manufacturer != Manufacturer.PANTECH) {
										char head = strTemp.charAt(0);
										strTemp.deleteCharAt(0).append(head);
									}
									r.daysOfWeek = strTemp.toString();
								} else if (columnName.equals("message")) {
									r.title = c.getString(i);
								}
							}

							alarmItems.getAlarmItems().add(r);

							count++;
							notifier.progress(count, max);

						} catch (Exception e) {
							notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());

						}

						// Advancing happens after the per-row catch, so a failing row does not
						// stop the loop.
						if (c.moveToNext() == false) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
			MLog.e(e);
		} finally {
			closeCursor(c);
		}

		return alarmItems;
	}

	/**
	 * Returns false for a null or empty list or when the provider's column names can't be read,
	 * and true otherwise, including after cancellation or when every item was a duplicate.
	 */
	@Override
	public boolean writeToProvider(AlarmItems alarmItems, int appType, ProgressNotifier notifier) throws NeedRetryException {
		List<AlarmItem> list = alarmItems == null ? null : alarmItems.getAlarmItems();

		int max = list != null ? list.size() : 0;
		if (max == 0) {
			return false;
		}

		// Without the skip-duplicates option, restore replaces existing alarms: all rows are
		// deleted first, and a failed delete is only logged so the inserts still go ahead.
		if (options == null || !options.isSkipDubplicateItems()) {
			try {
				deleteAll("_id");
			} catch (Exception e) {
				MLog.e(e);
			}

			notifier.progress(0, max, 0);
		} else {
			MLog.d(className, "++ checkSamsungDeskClockDuplication");

			if (list != null) {
				int i = 0;
				ArrayList<AlarmItem> tempList = new ArrayList<AlarmItem>();
				int arrCount = list.size();

				for (AlarmItem alarmItem : list) {
					if (isCancel.get()) {
						return true;
					}

					i++;
					Cursor c = null;
					String[] selectionArgs = null;

					try {
						// Undoes the read encoding so the query compares against the stored
						// integer: for "1000001" the last char is lifted off, "100000" is reversed
						// to "000001", and the char is appended to give "0000011", parsed as 3.
						StringBuilder daysOfWeek = new StringBuilder(alarmItem.daysOfWeek);

						if (manufacturer == Manufacturer.PANTECH) {
							daysOfWeek.reverse();
						} else {
							char head = daysOfWeek.charAt(daysOfWeek.length() - 1);
							daysOfWeek.deleteCharAt(daysOfWeek.length() - 1);
							daysOfWeek.reverse();
							daysOfWeek.append(head);
						}

						// These three values bind positionally to the ? placeholders built from
						// duplicationFields, in the same order.
						selectionArgs = new String[] { String.valueOf(alarmItem.hour), String.valueOf(alarmItem.min),
								String.valueOf(Integer.parseInt(daysOfWeek.toString(), 2)) };
					} catch (Exception e) {
						// An item whose day string can't be converted still counts for progress
						// but is left out of tempList, so it is not restored.
						notifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, i, arrCount);
						continue;
					}

					String[] duplicationFields = DuplicationConstants.Alarm.LGE_ALARM.fieldNames;

					StringBuilder selection = new StringBuilder();
					for (int index = 0; index < duplicationFields.length; index++) {
						selection.append(duplicationFields[index]).append(" = ?");
						if (index != duplicationFields.length - 1) {
							selection.append(" AND ");
						}
					}

					boolean isDup = false;

					try {
						c = context.getContentResolver().query(contentUri, null, selection.toString(), selectionArgs, null);
						if (c != null) {
							// Any matching row marks the item as a duplicate; a failed query
							// leaves isDup false, so the item is kept.
							isDup = c.getCount() > 0;
						}
					} catch (Exception e) {
						MLog.e(e);
					} finally {
						closeCursor(c);
					}

					MLog.d(className, "duplicated : " + isDup);

					if (!isDup) {
						tempList.add(alarmItem);
					}

					notifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, i, arrCount);
				}

				// Only non-duplicates go on to insertion, and max is reset to their count below.
				list = tempList;

			} else {
				MLog.d(className, "NULL ERROR");
				list = null;
			}

			if (isCancel.get()) {
				return true;
			}

			if (list == null) {
				return true;
			}

			// arrayList count
			max = list.size();
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		String[] columnsName = null;

		try {
			// Queried only for its column names, so buildContentValues fills just the columns this
			// provider has. A null cursor throws into the empty catch and leaves columnsName null.
			Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			columnsName = cursor.getColumnNames();
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}

		if (columnsName == null || columnsName.length < 1) {
			MLog.e("ColummNames in ContentProvider are empty!");
			return false;
		} else {
			int i = 0;

			for (AlarmItem alarmItem : list) {
				if (isCancel.get()) {
					// On cancel, operations still queued in ops are not applied.
					break;
				}

				// max counts down the items left and reaches 0 on the last item, which forces the
				// final partial batch to be applied.
				max--;
				i++;

				try {
					ContentValues values = buildContentValues(columnsName, alarmItem);

					// A null result means the alarm's schedule was judged to have no usable time.
					// It is not inserted but still counts toward progress.
					if (values != null) {
						ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
					}
				} catch (Exception e) {
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
					// A failing item is skipped unless it is the last, in which case execution
					// falls through so the pending operations are still flushed.
					if (max > 0) {
						continue;
					}
				}

				if (notifier != null) {
					notifier.progress(ProgressNotifier.ProgressType.INSERT, i, list.size());
				}

				try {
					// Batches are applied at every 30 queued inserts or at the last item; with 65
					// items and none skipped, flushes happen at 30, 60 and 65.
					if ((ops.size() >= 30 || max <= 0) && ops.size() > 0) {
						applyBatch(ops);
						ops.clear();
					}
				} catch (SQLiteException e) {
					// SQLite and security failures abort the restore by rethrowing after reporting
					// how many items were not yet processed, while an
					// OperationApplicationException reports the dropped batch size and asks the
					// caller to retry.
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), list.size() - i);
					ops.clear();
					throw e;
				} catch (SecurityException e) {
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), list.size() - i);
					ops.clear();
					throw e;
				} catch (OperationApplicationException e) {
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), ops.size());
					ops.clear();
					throw new NeedRetryException();
				} catch (RuntimeException e) {
					// Other runtime failures drop only the current batch, and the loop continues
					// with the next items.
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), ops.size());
					ops.clear();
				} catch (Exception e) {
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
				}
			}
		}

		return true;
	}

	/**
	 * Builds insert values only for the columns the provider reported, matched case-insensitively.
	 * It returns null to skip the alarm when its daysofweek schedule yields no usable time,
	 * discarding any values already put.
	 */
	public final ContentValues buildContentValues(String[] columns, AlarmItem item) {
		ContentValues values = new ContentValues();

		for (String columnName : columns) {
			if (columnName.compareToIgnoreCase("alert") == 0) {
				// sample : content://settings/system/alarm_alert"
				values.put("alert", "content://settings/system/alarm_alert");
			} else if (columnName.compareToIgnoreCase("alarmtime") == 0) {
				// Scheduling and snooze state are reset to fixed defaults rather than copied from
				// the item.
				values.put("alarmtime", 0);
			} else if (columnName.compareToIgnoreCase("onetimeevent") == 0) {
				values.put("onetimeevent", 0);
			} else if (columnName.compareToIgnoreCase("snooze") == 0) {
				values.put("snooze", 1);
			} else if (columnName.compareToIgnoreCase("snoozecount") == 0) {
				values.put("snoozecount", 0);
			} else if (columnName.compareToIgnoreCase("snoozetime") == 0) {
				values.put("snoozetime", 0);
			} else if (columnName.compareToIgnoreCase("enabled") == 0) {
				values.put("enabled", item.isEnabled ? 1 : 0);
			} else if (columnName.compareToIgnoreCase("vibrate") == 0) {
				values.put("vibrate", item.isVibration ? 1 : 0);
			} else if (columnName.compareToIgnoreCase("message") == 0) {
				// Title wins over memo, and if both are null or empty an empty message is stored.
				if (item.title != null && item.title.length() > 0) {
					values.put("message", item.title);
				} else if (item.memo != null && item.memo.length() > 0) {
					values.put("message", item.memo);
				} else {
					values.put("message", "");
				}
			} else if (columnName.compareToIgnoreCase("minutes") == 0) {
				values.put("minutes", item.min);
			} else if (columnName.compareToIgnoreCase("hour") == 0) {
				values.put("hour", item.hour);
			} else if (columnName.compareToIgnoreCase("daysofweek") == 0) {
				// 예약 / 지난 알람 체크
				if (hasDateInfoInAlarmItem(item)) {
					// A dated, non-repeating alarm is kept only when getExceptPastAlarms returns a
					// non-empty list for its date and time; other alarms need a nonzero next
					// target time computed from now.
					if (item.isRepeat == false) {
						Calendar modifiedDate = getCalendarModifiedDate(item.year, item.month, item.day);
						ArrayList<Long> arEeek = getExceptPastAlarms(item.daysOfWeek, modifiedDate, item.hour, item.min);
						if (arEeek == null || arEeek.size() == 0) {
							return null;
						}
						putDaysOfWeek(values, item.daysOfWeek);
					} else {
						Calendar modifiedDate = Calendar.getInstance();

						long targetTimeMillis = getNextTargetTime(item.daysOfWeek, item.hour, item.min, modifiedDate);
						if (targetTimeMillis == 0) {
							return null;
						}

						putDaysOfWeek(values, item.daysOfWeek);
					}
				} else {
					Calendar modifiedDate = Calendar.getInstance();

					long targetTimeMillis = getNextTargetTime(item.daysOfWeek, item.hour, item.min, modifiedDate);
					if (targetTimeMillis == 0) {
						return null;
					}

					putDaysOfWeek(values, item.daysOfWeek);
				}
			}
		}

		return values;
	}

	/**
	 * Writes the string mask back as the provider's integer using the inverse of the read
	 * transform. PANTECH just reverses; others reverse all but the last char and append it, so
	 * "0100000" becomes "000010" plus "0", giving "0000100", which is 4.
	 */
	public final void putDaysOfWeek(ContentValues values, String dayOfWeek) {
		StringBuilder sbDay = new StringBuilder(dayOfWeek);
		if (manufacturer == Manufacturer.PANTECH) {
			sbDay.reverse();
		} else {
			char head = sbDay.charAt(sbDay.length() - 1);
			sbDay.deleteCharAt(sbDay.length() - 1);
			sbDay.reverse();
			sbDay.append(head);
		}
		values.put("daysofweek", Integer.parseInt(sbDay.toString(), 2));
	}
}
