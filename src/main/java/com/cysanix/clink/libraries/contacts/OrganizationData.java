/*
 * One workplace entry of a contact: a type code, company, position and department, plus a custom
 * text.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItem;

public class OrganizationData extends ComponentItem {
	public int type;
	public String company;
	public String position;
	public String custom;
	public String department;
}
