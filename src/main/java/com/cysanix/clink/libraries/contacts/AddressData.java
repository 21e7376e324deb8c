/*
 * One typed value with a custom text, used for a contact's phones, emails, addresses and
 * relations.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItem;

public class AddressData extends ComponentItem {
	public int type;
	public String value;
	public String custom;
}
