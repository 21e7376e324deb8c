/*
 * Shared string keys for calendar data: provider column names, content URIs for two calendar
 * provider authorities, and keys that mark lunar-calendar events. Callers build queries and map
 * fields from these constants rather than from literals.
 */
package com.cysanix.clink.libraries.calendar;

public class CalendarConstants {

	public static final String COM_GOOGLE = "com.google";
	public static final String ID = "_id";
	public static final String DTSTART = "dtstart";
	public static final String DTEND = "dtend";
	public static final String TITLE = "title";
	public static final String DELETED = "deleted";
	public static final String REMINDERS = "reminders";
	public static final String SUBITEMS = "subItems";
	public static final String SYNC_ACCOUNT_TYPE = "_sync_account_type";
	public static final String CALENDAR_PACKAGE_NAME = "com.android.calendar";
	public static final String EVENTS_URI_API8 = "content://" + CALENDAR_PACKAGE_NAME + "/events/";
	public static final String CALENDARS_URI8 = "content://" + CALENDAR_PACKAGE_NAME + "/calendars/";
	public static final String REMINDERS_URI_API8 = "content://" + CALENDAR_PACKAGE_NAME + "/reminders/";
	
	public static final String CALENDARS_URI1 ="content://calendar/calendars";
	public static final String EVENTS_URI_API1 = "content://calendar/events";
	public static final String REMINDERS_URI_API1 = "content://calendar/reminders";

    public static final String CAL_SYNC1 = "cal_sync1";
    public static final String ACCESS_LEVEL = "access_level";
    public static final String CALENDAR_ID = "calendar_id";
	public static final String EVENT_ID= "event_id";
    public static final String CALENDAR_TYPE = "calendar_type";
    public static final String CALENDAR_ACCESS_LEVEL = "calendar_access_level";

    public static final String SET_LUNAR = "setLunar";
    public static final String IS_LUNAR = "isLunar";
    public static final String KOREAN_LUNISOLAR_CALENDAR = "KoreanLunisolarCalendar";
    public static final String GREGORIAN_CALENDAR = "GregorianCalendar";
    /**
     * Groups the three lunar-related keys so a caller can test or copy them together.
     */
    public static final String[] LUNAR_KEYS = new String[] {SET_LUNAR, IS_LUNAR, CALENDAR_TYPE };
}
