/*
 * One entry held in a CalendarItem's subItems list. It has the same string fields minus the end
 * time zone, adds originalAllDay and originalInstanceTime, and does not extend ComponentItem.
 */
package com.cysanix.clink.libraries.calendar;

import java.util.ArrayList;
import java.util.List;

public class CalendarSubItem {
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
	public String hasAlarm;
	public String hasAttendeeData;
	public List<ReminderItem> reminders = new ArrayList<ReminderItem>();
	public String originalAllDay;
	public String originalInstanceTime;
    public String isLunar;
}
