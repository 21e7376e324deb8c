/*
 * Plain data holder for one calendar event. Every field, including times and flags, is kept as a
 * string. The reminders and subItems lists start empty, so they are never null on a new instance.
 */
package com.cysanix.clink.libraries.calendar;

import com.cysanix.clink.libraries.ComponentItem;

import java.util.ArrayList;
import java.util.List;

public class CalendarItem extends ComponentItem {
	public String dtstart;
	public String dtend;
	public String title;
	public String eventLocation;
	public String description;
	public String eventStatus;
	public String selfAttendeeStatus;
	public String organizer;
	public String rrule;
	public String allDay;
	public String duration;
	public String eventTimezone;
	public String eventEndTimezone;
	public String hasAlarm;
	public String hasAttendeeData;
    public String isLunar;
	public List<ReminderItem> reminders = new ArrayList<ReminderItem>();
	public List<CalendarSubItem> subItems = new ArrayList<CalendarSubItem>();

}
