/*
 * One reminder's minutes and method, both stored as strings.
 */
package com.cysanix.clink.libraries.calendar;

import com.cysanix.clink.libraries.ComponentItem;

public class ReminderItem extends ComponentItem {
	public String minutes;
	public String method;
}
