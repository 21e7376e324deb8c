package com.cysanix.clink.libraries.calendar;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class CalendarItems extends ComponentItems {

	public List<CalendarItem> calendarItems = new ArrayList<CalendarItem>();

	public List<CalendarItem> getCalendarItems() {
		return calendarItems;
	}

	public void setCalendarItems(List<CalendarItem> calendarItems) {
		this.calendarItems = calendarItems;
	}
}
