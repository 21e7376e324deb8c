/*
 * One messaging address of a contact, with a type code and a protocol code, each with its own
 * custom text.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItem;

public class ImData extends ComponentItem {
	public int type;
	public String value;
	public String custom;
    public int protocol;
    public String protocolCustom;
}
