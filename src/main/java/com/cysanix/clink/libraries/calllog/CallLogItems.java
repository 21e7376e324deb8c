/*
 * Wraps a list of call log entries as ComponentItems. The list starts empty, and the setter
 * replaces the reference with the caller's own list.
 */
package com.cysanix.clink.libraries.calllog;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class CallLogItems extends ComponentItems {
	public List<CallLogItem> callLogItems = new ArrayList<CallLogItem>();

	public List<CallLogItem> getCallLogItems() {
		return callLogItems;
	}
	
	public void setCallLogItems(List<CallLogItem> callLogItems) {
		this.callLogItems = callLogItems;
	}
}
