package com.cysanix.clink.libraries.sms;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One text message: Type is "R" (received) or "S" (sent), Read is "Y" or "N", Date is in
 * milliseconds.
 */
public class SMSItem extends ComponentItem {

	public String Type;

	public long Date;

	public String Read;

	public String Address;

	public String Body;
}
