/*
 * Base for provider-specific alarm readers and writers: subclasses read, write and count alarms
 * against the content URI given to the constructor, and this class adds shared helpers. Weekday
 * sets are seven-character strings ordered Monday to Sunday. The helpers convert them to and from
 * Calendar's Sunday-first 1–7 numbering to build day strings, list upcoming trigger times and find
 * the next one. A cancel flag set through setCancel lets a restore stop between write attempts.
 */
package com.cysanix.clink.libraries.alarm.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.alarm.AlarmItem;
import com.cysanix.clink.libraries.alarm.AlarmItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AlarmManipulator extends BaseImporter {
	/**
	 * Asks the caller to try again; AlarmImpl retries once, passing 1 as occurredErrorCount.
	 */
	public static class NeedRetryException extends Exception {
	}

	public AlarmManipulator(Context context, Uri uri) {
		super(context);
		this.contentUri = uri;
	}

	public abstract AlarmItems readFromProvider(ProgressNotifier pn);

	public abstract boolean writeToProvider(AlarmItems alarmItems, int occurredErrorCount, ProgressNotifier pn) throws NeedRetryException;

	public abstract int getItemCount();

	public Calendar getCalendarModifiedDate(String year, String month, String day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(year));
		// Calendar.MONTH is zero-based, so "0" means January, and the time of day stays at the
		// current clock. Non-numeric input throws NumberFormatException.
		cal.set(Calendar.MONTH, Integer.parseInt(month));
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		return cal;
	}

	public int getDayOfWeekFromDate(String year, String month, String day) {
		Calendar cal = getCalendarModifiedDate(year, month, day);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public String getDayOfWeekStringByDays(ArrayList<Integer> daysOfArray) {
		StringBuilder daysOfWeek = new StringBuilder();		
		// 알람요일 지정: 0000000 : 월 화 수 목 금 토 일 >> 맨앞 표시는 월 의미함.
		if (daysOfArray != null && daysOfArray.size() > 0) {
			// Calendar.DAY_OF_WEEK 값은 일요일부터 토요일까지 1~7의 값임.
			for (int i = Calendar.MONDAY ; i < (Calendar.SATURDAY + 2) ; i++) {
				if (daysOfArray.contains(i)) daysOfWeek.append(1);
				else if (i == (Calendar.SATURDAY + 1) && daysOfArray.contains(Calendar.SUNDAY)) daysOfWeek.append(1);
				else daysOfWeek.append(0);
			}
		}
		
		return daysOfWeek.toString();
	}
	
	public ArrayList<Long> getExceptPastAlarms(String days, Calendar now, int hour, int min) {
		MLog.d("++ getExceptPastAlarms()");
        // The cutoff is the real current time. The now argument is modified in place and ends
        // seven days past hour:min.
        long nowTime = Calendar.getInstance().getTimeInMillis();

        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, min);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        StringBuilder param = new StringBuilder();

        // 0 index = 일요일, 1 index = 월요일, 2 index = 화, ~~ 6 index = 토요일
        days = days.substring(6, 7) + days.substring(0, 6);

        List<Long> kList = new ArrayList<>();
        ArrayList<Long> rList = new ArrayList<>();

        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int startPosition = dayOfWeek - 1;  // 실제로 돌려야되는 decimal 위치
        // Doubling lets startPosition + i (at most 12) wrap past Saturday. Example: days "1000000"
        // on a Wednesday (4) rotates to "0100000"; from startPosition 3, index 8 matches at i = 5,
        // which is the Monday five days ahead.
        param.append(days);
        param.append(days);

        char[] daysArray = param.toString().toCharArray();

        for (int i = 0; i< 7; i++) {
            if(daysArray[startPosition + i] == '1') {
                kList.add(now.getTimeInMillis());
            }
            now.add(Calendar.DAY_OF_MONTH, 1);
        }

        for (long value : kList) {
            // Only times strictly after the real current time survive, so today's slot drops out
            // once its time has passed.
            if(value > nowTime){
                rList.add(value);
            }
        }

        return rList;
	}

	public String getModifiedDayOfWeek(final long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		StringBuilder sb = new StringBuilder();		
		// 알람요일 지정: 0000000 : 월 화 수 목 금 토 일 >> 맨앞 표시는 월 의미함.
		// Calendar.DAY_OF_WEEK 값은 일요일부터 토요일까지 1~7의 값임.
		// 현재가 화요일 일 경우 알람 요일 표시는 0100000 임. 
		for (int i = Calendar.MONDAY ; i < (Calendar.SATURDAY + 2) ; i++) {
			// A Sunday timestamp sets only the last slot, giving "0000001".
			if (i == dayOfWeek) sb.append(1);
			else if (i == (Calendar.SATURDAY + 1) && dayOfWeek == Calendar.SUNDAY) sb.append(1);
			else sb.append(0);
		}
		return sb.toString();
	}

	public long getNextTargetTime(String daysOfWeek, int hour, int min, Calendar now) {
		// target is today at hour:min on the live clock, and it is compared with now.
		Calendar target = Calendar.getInstance();
		target.set(Calendar.HOUR_OF_DAY, hour);
		target.set(Calendar.MINUTE, min);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		long diff = target.getTimeInMillis() - now.getTimeInMillis();
		
		boolean isGreaterTime = (diff > 0); // now보다 알람 설정 시간이 미래이면 true
		// An all-zero string is a one-off alarm: it fires today if that time is still ahead,
		// otherwise tomorrow.
		if (daysOfWeek.equals("0000000")) {
			if (!isGreaterTime) target.add(Calendar.DAY_OF_MONTH, 1);
			// 지난시간이면 1일더한다.
			return target.getTimeInMillis();
		} else {
			Calendar alarm = Calendar.getInstance();
			String days = daysOfWeek.substring(6, 7) + daysOfWeek.substring(0, 6); // 0000001 --> 1000000
			int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
			char[] daysArray = days.toCharArray();
			int startPosition = dayOfWeek - 1;
			int nextPosition = 0;
			boolean isSameDayOfWeekButUnmetCondition = false;
			
			// nextPosition is a 1-based Calendar day. Only the first iteration can be today, and
			// if its time has passed the scan moves on.
			for (int i = startPosition ; i < daysArray.length ; i++) {
				if (daysArray[i] == '1') {
					nextPosition = i + 1;
					if (nextPosition == dayOfWeek) {
						if (isGreaterTime) {
							break;
						} else {
							isSameDayOfWeekButUnmetCondition = true;
							nextPosition = 0;
						}
					} else {
						break;
					}
				}
			}
			
			int invocationDate = 0;
			if (nextPosition != 0) {
				invocationDate = (nextPosition - dayOfWeek);
			} else {
				// This wraps to the earliest set day before today, in the next week: offset = 7 -
				// dayOfWeek + nextPosition. For example, Monday-only on a Friday (6) gives 7 - 6 +
				// 2 = 3.
				for (int i = 0 ; i < startPosition ; i++) {
					if (daysArray[i] == '1') {
						nextPosition = i + 1;
						break;
					}
				}
                if (nextPosition != 0) {
                    invocationDate = (Calendar.SATURDAY - dayOfWeek + nextPosition);
                } else {
                    if (isSameDayOfWeekButUnmetCondition) {
                        // 오늘 요일만 남은 경우 다음 주 같은 요일
                        nextPosition = dayOfWeek;
                        // Today is the only set day and its time has passed, so the alarm goes to
                        // the same weekday next week.
                        invocationDate = 7;
                    } else {
                        // Reached when no slot holds '1'.
                        return 0;
                    }
                }
			}
			// The offset applies to the live clock's date, not to now.
			alarm.add(Calendar.DAY_OF_MONTH, invocationDate);			
			alarm.set(Calendar.HOUR_OF_DAY, hour);
			alarm.set(Calendar.MINUTE, min);
			alarm.set(Calendar.SECOND, 0);
			alarm.set(Calendar.MILLISECOND, 0);
			return alarm.getTimeInMillis();
		}
	}

	public String getRingtoneId() {
		Cursor cursor = null;
		String ringtoneId = null;
		
		try {
			// Returns the internal ringtone with the lowest _ID as a string, or null when none
			// exist or the query throws. The cursor is closed either way.
			cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
															new String[] { BaseColumns._ID }, 
															MediaStore.Audio.Media.IS_RINGTONE + " = 1 ", 
															null, 
															BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					ringtoneId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(cursor);
		}
		
		return ringtoneId;
	}

	public boolean hasDateInfoInAlarmItem(AlarmItem item) {
		// True only if StringUtil.isNotNull accepts year, month and day, which marks a
		// date-specific alarm rather than a weekday one.
		return StringUtil.isNotNull(item.year) && StringUtil.isNotNull(item.month) && StringUtil.isNotNull(item.day); 
	}

	public boolean isCancel() {
		// AlarmImpl checks this before each write attempt, and AlarmImpl.canceled() sets it.
		return isCancel.get();
	}

	public void setCancel(boolean isCancel) {
		this.isCancel.set(isCancel);
	}
}
