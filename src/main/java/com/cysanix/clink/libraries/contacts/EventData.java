/*
 * One dated contact event: a type code, its value and custom text, plus lunar-calendar fields.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItem;

public class EventData extends ComponentItem {
	public int type;
	public String value;
	public String custom;
	public boolean isLunar;
	public String samsungLunarDay;
}
