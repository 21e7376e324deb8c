/*
 * Moves alarms between a device's alarm content provider and AlarmItem objects, and keeps a
 * companion row at lgeAlarmUri for each alarm it writes. readFromProvider walks every row of
 * contentUri and decodes its columns into AlarmItem fields. writeToProvider either filters out
 * items that already exist (checkLgeAlarmDuplication) or clears both providers first. It then
 * turns each item into one or more rows with toContentValues, inserts them, and uses the id
 * returned by each insert to build the companion row in buildAlarmValues. Weekdays travel as a
 * seven-character string of 0s and 1s whose first character is bit 0 of the provider's daysofweek
 * integer, and each conversion here reverses the string to keep that order.
 */
package com.cysanix.clink.libraries.alarm.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LgeAlarmManipulator extends AlarmManipulator {
    /**
     * Used as the log tag for the debug messages below.
     */
    public final String tag = LgeAlarmManipulator.class.getName();

    /**
     * Companion provider: each alarm inserted into contentUri gets a row here whose aid is the new
     * alarm's id.
     */
    public final Uri lgeAlarmUri = Uri.parse("content://com.lge.clock.alarmclock.ALProvider/calcus");
    /**
     * Only read for the skip-duplicates flag; may be null.
     */
    public ComponentOptions options;


    /**
     * A null options turns duplicate skipping off in writeToProvider.
     */
    public LgeAlarmManipulator(Context context, Uri contentUri, ComponentOptions options) {
        super(context, contentUri);
        this.options = options;
    }

    /**
     * Counts rows by querying all of contentUri. A null cursor or any exception yields 0 after
     * logging, so a failure looks the same as an empty provider.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        Cursor cur = null;

        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(contentUri, null, null, null, null);
            if (cur != null) {
                itemCount = cur.getCount();
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            closeCursor(cur);
        }

        return itemCount;
    }

    /**
     * Returns null if cancelled mid-read; otherwise returns all rows that decoded without error,
     * even after a query failure.
     */
    @Override
    public AlarmItems readFromProvider(ProgressNotifier notifier) {
        AlarmItems items = new AlarmItems();
        Cursor cur = null;

        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(contentUri, null, null, null, null);

            if (cur != null) {
                long totalCount = cur.getCount();
                int curCount = 0;
                // Reports the total before any row so the notifier can size its progress.
                notifier.progress(0, totalCount, 0);

                if (cur.moveToFirst()) {
                    do {
                        // Returning null on cancel discards the items read so far; the finally
                        // block still closes the cursor.
                        if (isCancel.get())
                            return null;

                        try {
                            AlarmItem item = new AlarmItem();
                            // Defaults for columns a provider may lack: a row without daysofweek
                            // stays repeating, and no column here sets title or isSound.
                            item.title = "";
                            item.isRepeat = true;
                            item.isSound = true;

                            // Columns are matched by name rather than position, so providers with
                            // extra or missing columns still decode; unknown names are ignored.
                            for (int i = 0; i < cur.getColumnCount(); i++) {
                                String columnName = cur.getColumnName(i);

                                if (columnName.equals("_id")) {
                                    item.id = cur.getInt(i);
                                } else if (columnName.equals("enabled")) {
                                    if (cur.getInt(i) == 0) {
                                        item.isEnabled = false;
                                    } else {
                                        item.isEnabled = true;
                                    }
                                } else if (columnName.equals("vib")) {
                                    // vib is stored as the text On or Off; any other value,
                                    // including null, reads as false.
                                    if ("On".equals(cur.getString(i))) {
                                        item.isVibration = true;
                                    } else {
                                        item.isVibration = false;
                                    }
                                } else if (columnName.equals("minutes")) {
                                    item.min = cur.getInt(i);
                                } else if (columnName.equals("hour")) {
                                    item.hour = cur.getInt(i);
                                } else if (columnName.equals("daysofweek")) {
                                    int bitDaysOfWeek = cur.getInt(i);
                                    if (bitDaysOfWeek == 0) {
                                        // 아무것도 선택 안한 대부분 0으로 저장된 것은 반복 체크가 되지 않은 것임...
                                        item.isRepeat = false;
                                    }

                                    // Worked example: 5 becomes "101", is padded to "0000101" and
                                    // reversed to "1010000", so character 0 holds bit 0.
                                    String bitString = Integer.toBinaryString(bitDaysOfWeek);
                                    int prevCount = 7 - bitString.length();
                                    String prevString = "";
                                    for (int j = 0; j < prevCount; j++) {
                                        prevString += "0";
                                    }

                                    item.daysOfWeek = prevString + bitString;
                                    item.daysOfWeek = new StringBuilder(item.daysOfWeek).reverse().toString();
                                } else if (columnName.equals("year")) {
                                    item.year = cur.getString(i);
                                } else if (columnName.equals("month")) {
                                    item.month = cur.getString(i);
                                } else if (columnName.equals("day")) {
                                    item.day = cur.getString(i);
                                } else if (columnName.equals("snooze")) {
                                    item.snooze = cur.getInt(i);
                                } else if (columnName.equals("holiday_off_enable")) {
                                    item.holiday_off_enable = cur.getInt(i);
                                } else if (columnName.equals("holiday_off_type")) {
                                    item.holiday_off_type = cur.getInt(i);
                                } else if (columnName.equals("weather")) {
                                    // Unlike vib, this compares case-insensitively, and a null
                                    // value throws, sending the row to the per-row catch.
                                    item.weather = cur.getString(i).equalsIgnoreCase("On") ? true : false;
                                } else if (columnName.equals("memo")) {
                                    item.memo = cur.getString(i);
                                } else if (columnName.equals("alarm_link")) {
                                    item.alarm_link = cur.getString(i);
                                } else if (columnName.equals("puzzle")) {
                                    item.puzzle = cur.getString(i).equalsIgnoreCase("On") ? true : false;
                                }
                            }

                            // A non-repeating alarm with an empty mask but a stored year gets a
                            // one-day mask built from its date's weekday. The inherited helpers
                            // receive month and day as the raw strings read above.
                            if (item.daysOfWeek.equals("0000000") && StringUtil.isNotNull(item.year)) {
                                int day = getDayOfWeekFromDate(item.year, item.month, item.day);
                                ArrayList<Integer> dayOfWeekList = new ArrayList<Integer>();
                                dayOfWeekList.add(day);
                                item.daysOfWeek = getDayOfWeekStringByDays(dayOfWeekList);
                            }
                            items.getAlarmItems().add(item);

                            curCount++;
                            notifier.progress(curCount, totalCount);
                        } catch (Exception e) {
                            // A failing row is reported and skipped; curCount is not advanced, so
                            // progress may end short of totalCount.
                            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
                        }
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            // A query or cursor failure returns whatever was collected before it.
            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
            MLog.e(e);
            return items;
        } finally {
            closeCursor(cur);
        }

        return items;
    }

    /**
     * Returns false when there is nothing to write and true once the loop has run or been
     * cancelled. SQLite errors become NeedRetryException, security errors are rethrown, and any
     * other per-item failure is reported and skipped.
     */
    @Override
    public boolean writeToProvider(AlarmItems items, int overwrite, ProgressNotifier notifier) throws NeedRetryException {
        if (items == null)
            return false;

        List<AlarmItem> alarmItems = items.getAlarmItems();
        int totalCount = alarmItems != null ? alarmItems.size() : 0;

        if (totalCount == 0) {
            return false;
        }

        // With skipping on, existing rows are kept and only unmatched items are inserted;
        // otherwise both providers are emptied first, so the items replace every alarm.
        boolean skipDuplicateItems = options != null && options.isSkipDubplicateItems();

        if (skipDuplicateItems) {
            MLog.d(tag, "++ checkLgeAlarmDuplication");
            List<AlarmItem> items_afterDuplicationDeletion = checkLgeAlarmDuplication(alarmItems, notifier);

            // Cancelling, or a null list, ends the restore early but still reports true.
            if (isCancel.get())
                return true;

            if (items_afterDuplicationDeletion == null)
                return true;

            alarmItems = items_afterDuplicationDeletion;
            totalCount = items_afterDuplicationDeletion.size();
        } else {
            try {
                // Clears contentUri through the inherited deleteAll, then the companion provider.
                // A failure in either is logged, and the inserts still run.
                deleteAll("_id");
                try {
                    ContentResolver cr = context.getContentResolver();
                    cr.delete(lgeAlarmUri, null, null);
                } catch (IllegalArgumentException e) {
                    MLog.e(e);
                }
            } catch (Exception e) {
                MLog.e(e);
            }

            notifier.progress(0, totalCount, 0);
        }

        ContentResolver cr = context.getContentResolver();

        if (alarmItems.size() > 1) {
            // Inserts in ascending backed-up id order. Integer.compare needs API 19 (KITKAT);
            // below it every pair compares equal, and since Collections.sort is stable the list
            // keeps its incoming order.
            Collections.sort(alarmItems, new Comparator<AlarmItem>() {
                @Override
                public int compare(AlarmItem lhs, AlarmItem rhs) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Integer.compare(lhs.id, rhs.id);
                    }

                    return 0;
                }
            });
        }

        int curCount = 0;
        // Cancelling breaks out but still returns true. curCount counts attempted items, so after
        // a failure totalCount - curCount is the number never tried.
        for (AlarmItem item : alarmItems) {
            if (isCancel.get())
                break;

            curCount++;
            try {
                List<ContentValues> conts = toContentValues(item);
                if (conts != null) {
                    for (ContentValues cont : conts) {
                        // One item may yield several rows, one per future date, and each inserted
                        // row gets its own companion row.
                        Uri result = cr.insert(contentUri, cont);
                        if (result != null) {
                            MLog.i("result: " + result.toString());
                            
                            // The new row's id is the last segment of the returned URI; for
                            // example, a result ending in /12 gives 12. A non-numeric segment
                            // throws and is handled by the generic catch below.
                            String aid = result.getLastPathSegment();
                            MLog.i("aid: " + aid);
                            
                            int id = Integer.parseInt(aid);
                            
                            cr.insert(lgeAlarmUri, buildAlarmValues(cont, id));
                        }
                    }
                }

                if (notifier != null) {
                    notifier.progress(ProgressNotifier.ProgressType.INSERT, curCount, totalCount);
                }
            } catch (SQLiteException e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), totalCount - curCount);
                throw new NeedRetryException();
            } catch (SecurityException e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - curCount);
                throw e;
            } catch (Exception e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
            }
        }

        return true;
    }

    // 등록된 알람(aid)에 대응하는 LGE 알람 시계 provider용 값을 만든다
    public final ContentValues buildAlarmValues(ContentValues alarmValues, int id) {
      // Each getAsInteger result is unboxed, so these four keys must be present; toContentValues
      // always puts all four.
      int hour = alarmValues.getAsInteger("hour");
      int minutes = alarmValues.getAsInteger("minutes");
      int daysofweek = alarmValues.getAsInteger("daysofweek");
      int enabled = alarmValues.getAsInteger("enabled");

      Calendar cal = Calendar.getInstance();
      long time = 0;
      int year = 0;
      int month = 0;
      int day = 0;

      ContentValues values = new ContentValues();
      // aid links this row to the contentUri row just inserted; aindex, status and stop are the
      // same for every restored alarm.
      values.put("aid", id);
      values.put("aindex", 0);
      values.put("hour", hour);
      values.put("minutes", minutes);
      values.put("daysofweek", daysofweek);
      values.put("enabled", enabled);
      values.put("status", "A");
      values.put("stop", "");

      // Absent date keys leave year, month and day at 0, which sends the time choice below down
      // the weekday path.
      if (alarmValues.containsKey("year")) {
        year = alarmValues.getAsInteger("year");
      }
      if (alarmValues.containsKey("month")) {
        month = alarmValues.getAsInteger("month");
      }
      if (alarmValues.containsKey("day")) {
        day = alarmValues.getAsInteger("day");
      }

      // A date field is written only when the companion provider has that column, costing one
      // query per check.
      if (hasColumn(lgeAlarmUri, "year"))
        values.put("year", year);
      if (hasColumn(lgeAlarmUri, "month"))
        values.put("month", month);
      if (hasColumn(lgeAlarmUri, "day"))
        values.put("day", day);

      // The date path needs year and day non-zero and month present; month may be 0. month goes
      // straight into Calendar.MONTH, which is 0-based, the same form putDate stores.
      if (year != 0 && alarmValues.containsKey("month") && day != 0) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.set(Calendar.YEAR, year);
        dateTime.set(Calendar.MONTH, month);
        dateTime.set(Calendar.DATE, day);
        dateTime.set(Calendar.HOUR_OF_DAY, hour);
        dateTime.set(Calendar.MINUTE, minutes);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);
        time = dateTime.getTimeInMillis();
      } else {
        // Rebuilds the same reversed seven-character mask readFromProvider produces (3 gives
        // "0000011", reversed to "1100000") and asks the inherited getNextTargetTime for the next
        // firing time from now.
        String daysOfWeekBinary = Integer.toBinaryString(daysofweek);
        int prevcount = 7 - daysOfWeekBinary.length();

        for (int i = 0; i < prevcount; i++) {
          daysOfWeekBinary = "0" + daysOfWeekBinary;
        }

        StringBuilder prevString = new StringBuilder(daysOfWeekBinary);
        prevString = prevString.reverse();

        time = getNextTargetTime(prevString.toString(), hour, minutes, cal);
      }

        values.put("time", time);

        return values;
    }

    /**
     * 알람 정보를 db에 넣을 수 있는 ContentValues 목록으로 변경
     *
     * @param item 알람 정보
     * @return 입력 가능한 ContentValues 목록, 넣을 알람이 없으면 null
     */
    public final List<ContentValues> toContentValues(AlarmItem item) {
        // Builds one base row. The steps below return it, return dated copies of it, or return
        // null when nothing should be inserted.
        ContentValues cont = new ContentValues();
        cont.put("enabled", item.isEnabled ? 1 : 0);
        cont.put("vib", item.isVibration ? "On" : "Off");
        cont.put("tone", "content://media/internal/audio/media/" + getRingtoneId());

        // Optional columns are written only when contentUri exposes them, so one code path serves
        // providers with differing schemas; alarm_volume is fixed at 6.
        if (hasColumn(contentUri, "alarm_volume"))
            cont.put("alarm_volume", 6);

        cont.put("minutes", item.min);
        cont.put("hour", item.hour);
        cont.put("widget_yn", "N");

        // Snooze is copied from item.snooze when it is 0 or more. Otherwise snzactive and
        // snzduration map to minutes: code 3 gives 15, codes 0, 1 and unknown codes give 5, and an
        // inactive snooze gives 0.
        if (item.snooze > -1) {
            cont.put("snooze", item.snooze);
        } else if (item.snzactive == 1) {
            switch (item.snzduration) {
                case 2:
                    cont.put("snooze", 10);
                    break;
                case 3:
                    cont.put("snooze", 15);
                    break;
                case 4:
                    cont.put("snooze", 30);
                    break;
                case 0:
                case 1:
                default:
                    cont.put("snooze", 5);
                    break;
            }
        } else {
            cont.put("snooze", 0);
        }

        if (hasColumn(contentUri, "holiday_off_enable")) {
            // A non-negative holiday_off_enable is copied along with its type as is.
            if (item.holiday_off_enable > -1) {
                cont.put("holiday_off_enable", item.holiday_off_enable);
                cont.put("holiday_off_type", item.holiday_off_type);
            } else {
                // Otherwise dailybrief is read as bits: bit 2 (the third binary digit from the
                // right) turns holiday-off on, and bit 4 (the fifth) picks type 0 over 1. Example:
                // 20 is "10100", bits 2 and 4 are both 1, so enable 1 and type 0.
                if (item.dailybrief > 0) {
                    String dbStr = Integer.toBinaryString(item.dailybrief);
                    if (dbStr.substring(dbStr.length() - 3, dbStr.length() - 2).equalsIgnoreCase("1")) {
                        cont.put("holiday_off_enable", 1);
                        if (dbStr.substring(dbStr.length() - 5, dbStr.length() - 4).equalsIgnoreCase("1")) {
                            cont.put("holiday_off_type", 0);
                        } else {
                            cont.put("holiday_off_type", 1);
                        }
                    } else {
                        cont.put("holiday_off_enable", 0);
                        cont.put("holiday_off_type", 1);
                    }
                } else {
                    cont.put("holiday_off_enable", 0);
                    cont.put("holiday_off_type", 1);
                }
            }
        }

        if (hasColumn(contentUri, "weather")) {
            cont.put("weather", item.weather ? "On" : "Off");
        }

        // memo falls back to the item title, then to an empty string, so the column is never left
        // null.
        if (item.memo != null && item.memo.length() > 0) {
            cont.put("memo", item.memo);
        } else if (item.title != null && item.title.length() > 0) {
            cont.put("memo", item.title);
        } else {
            cont.put("memo", "");
        }

        if (hasColumn(contentUri, "alarm_link")) {
            if (item.alarm_link != null) {
                cont.put("alarm_link", item.alarm_link);
            } else {
                cont.put("alarm_link", "");
            }
        }

        if (hasColumn(contentUri, "alarm_link_text")) {
            cont.put("alarm_link_text", "");
        }

        cont.put("puzzle", item.puzzle ? "On" : "Off");

        // Reverses the mask back to provider bit order, e.g. "1010000" becomes "0000101", which
        // parses to 5.
        StringBuilder sb = new StringBuilder(item.daysOfWeek);
        sb = sb.reverse();
        int daysofweek = Integer.parseInt(sb.toString(), 2);
        // Non-repeating items store 0 here; the branches below may overwrite it with the full
        // mask.
        if (item.isRepeat)
            cont.put("daysofweek", daysofweek);
        else
            cont.put("daysofweek", 0);

        List<ContentValues> contList = new ArrayList<ContentValues>();
        // Checked once per item; the check runs three provider queries.
        boolean dateColumnsExist = hasDateColumns(contentUri);
        if (hasDateInfoInAlarmItem(item)) {
            // A dated one-off alarm becomes one row per time returned by getExceptPastAlarms, each
            // carrying its own year, month and day.
            if (!item.isRepeat) {
                Calendar calendar = getCalendarModifiedDate(item.year, item.month, item.day);
                ArrayList<Long> pastAlarms = getExceptPastAlarms(item.daysOfWeek, calendar, item.hour, item.min);
                if (pastAlarms == null || pastAlarms.size() == 0) {
                    // 과거 알람만 있으면 생성 안함
                    return null;
                }

                if (dateColumnsExist) {
                    for (int i = 0; i < pastAlarms.size(); i++) {
                        // Copying cont keeps each row's date separate; adding cont itself
                        // repeatedly would leave every entry with the last date written.
                        ContentValues newCont = new ContentValues(cont);
                        putDate(newCont, pastAlarms.get(i));
                        contList.add(newCont);
                    }
                } else {
                    // Without date columns the row can't hold the date, so the weekday mask
                    // replaces the 0 written above.
                    cont.put("daysofweek", daysofweek);
                    contList.add(cont);
                }
            } else {
                // A repeating dated alarm is stored once, stamped with the date of its next
                // firing; a result of 0 skips the item.
                Calendar calendar = Calendar.getInstance();
                long nextAlarmInSecond = getNextTargetTime(item.daysOfWeek, item.hour, item.min, calendar);
                if (nextAlarmInSecond == 0) {
                    return null;
                }
                if (dateColumnsExist) {
                    putDate(cont, nextAlarmInSecond);
                }
                contList.add(cont);
            }
        } else {
            // Without date info, the mask is stored even for non-repeating items, replacing the 0
            // written above.
            Calendar calendar = Calendar.getInstance();
            long nextAlarmInSecond = getNextTargetTime(item.daysOfWeek, item.hour, item.min, calendar);
            if (nextAlarmInSecond == 0) {
                return null;
            }

            cont.put("daysofweek", daysofweek);
            if (dateColumnsExist) {
                putDate(cont, nextAlarmInSecond);
            }
            contList.add(cont);
        }

        return contList;
    }

    /**
     * Splits a time into year, 0-based month and day of month in the default time zone. For
     * example, a March time stores month 2, the form buildAlarmValues passes back to
     * Calendar.MONTH.
     */
    public final void putDate(ContentValues cont, long nextAlarmInSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextAlarmInSecond);

        cont.put("year", calendar.get(Calendar.YEAR));
        cont.put("month", calendar.get(Calendar.MONTH));
        cont.put("day", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * True only when all three date columns exist; each check is a separate query.
     */
    public final boolean hasDateColumns(Uri uri) {
        return hasColumn(uri, "year") && hasColumn(uri, "month")
                && hasColumn(uri, "day");
    }

    /**
     * Queries the whole provider only to read its column names, so no row needs to exist. A null
     * cursor or any exception counts as absent.
     */
    public final boolean hasColumn(Uri uri, String columnName) {
        boolean ret = false;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null)
                return false;

            String names[] = cursor.getColumnNames();
            for (String name : names) {
                if (name.equals(columnName)) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

  /**
   * Returns the items with no row in contentUri matching their hour, minutes and daysofweek, or
   * null when given null. Cancelling stops early and returns the items kept so far.
   */
  private List<AlarmItem> checkLgeAlarmDuplication(List<AlarmItem> alarmItems, ProgressNotifier notifier) {
    List<AlarmItem> afterDuplicatedAlarmItems = null;
    if (alarmItems != null) {
      afterDuplicatedAlarmItems = new ArrayList<AlarmItem>();
      int totalCount = alarmItems.size();
      int curCount = 0;
      for (AlarmItem alarmItem : alarmItems) {
        if (isCancel.get())
          break;
        DuplicationConstants.Alarm.LGE_ALARM fieldSet = new DuplicationConstants.Alarm.LGE_ALARM();
        boolean result = false;
        try {
          StringBuilder daysOfWeek = new StringBuilder(alarmItem.daysOfWeek).reverse();
          // The third value follows how toContentValues stores daysofweek: 0 for a non-repeating
          // dated alarm when date columns exist, otherwise the full mask.
          String[] selectionArgs = {
              String.valueOf(alarmItem.hour), String.valueOf(alarmItem.min),
              String.valueOf(parseDaysOfWeek(alarmItem)),
          };
          if (alarmItem.isRepeat) {
            selectionArgs[2] = String.valueOf(parseDaysOfWeek(alarmItem));
          } else {
            if (hasDateInfoInAlarmItem(alarmItem) && hasDateColumns(contentUri)) {
              selectionArgs[2] = "0";
            } else {
              selectionArgs[2] = String.valueOf(parseDaysOfWeek(alarmItem));
            }
          }

          StringBuilder where = new StringBuilder();
          // Adds one placeholder per name in fieldNames, joined with AND. The three arguments are
          // bound in order, so the names must line up with hour, minutes and the weekday mask.
          for (int i = 0; i < fieldSet.fieldNames.length; i++) {
            where.append(fieldSet.fieldNames[i]).append(" = ?");
            if (i != fieldSet.fieldNames.length - 1) {
              where.append(" AND ");
            }
          }
          Cursor cursor = null;
          try {
            cursor = context.getContentResolver().query(contentUri, null, where.toString(), selectionArgs, null);
            if (cursor != null) {
              int count = cursor.getCount();
              // Any matching row marks the item as a duplicate.
              if (count > 0) {
                result = true;
              }
            }
          } catch (Exception e) {
            MLog.e(e);
          } finally {
            closeCursor(cursor);
          }
          MLog.d(tag, "duplicated : " + result);
          if (!result) {
            // 중복된 것이 아니면 복원할 쌔그룹에 추가한다
            afterDuplicatedAlarmItems.add(alarmItem);
          }
        } catch (Exception e) {
          // 조건을 만들 수 없는 알람은 복원하지 않는다
        }
        // Progress advances for every item, including ones dropped because their condition failed.
        curCount++;
        notifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, curCount, totalCount);
      }
    } else {
      MLog.d(tag, "NULL ERROR");
    }
    return afterDuplicatedAlarmItems;
  }

    /**
     * Reverses the mask to provider bit order and reads it as base 2, e.g. "0100000" gives 2; a
     * null, empty or non-binary mask throws.
     */
    public final int parseDaysOfWeek(AlarmItem item) {
        StringBuilder sb = new StringBuilder(item.daysOfWeek);
        sb = sb.reverse();
        return Integer.parseInt(sb.toString(), 2);
    }
}
