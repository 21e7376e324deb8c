package com.cysanix.clink.libraries.calllog;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One call log entry: Type is the call type code as a string, Date is in milliseconds and
 * Duration in seconds.
 */
public class CallLogItem extends ComponentItem {

	public String Type;

	public String Number;

	public long Date;

	public long Duration;
}
