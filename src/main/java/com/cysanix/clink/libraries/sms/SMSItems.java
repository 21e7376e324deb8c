/*
 * Carries SMS items between SMSImpl and its JSON streams. The setter keeps the caller's list
 * itself, not a copy.
 */
package com.cysanix.clink.libraries.sms;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class SMSItems extends ComponentItems{

	public List<SMSItem> smsItems = new ArrayList<SMSItem>();

	public List<SMSItem> getSMSItems() {
		return smsItems;
	}

	public void setSMSItems(List<SMSItem> smsItems) {
		this.smsItems = smsItems;
	}
}
