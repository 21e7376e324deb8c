/*
 * Holds one contact as a plain bean: name parts sit in a nested Name object, and repeated details
 * such as phones, emails, addresses, events and organizations sit in lists. The constructor
 * creates every list empty, so code can add to them without null checks. The single-valued strings
 * and the Boolean islunar stay null until set.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItem;

import java.util.ArrayList;
import java.util.List;

public class AddressBook extends ComponentItem {
	public Boolean islunar;
	public String samsunglunarbirthday;

	/**
	 * Name is a non-static inner class, so each instance is bound to an enclosing AddressBook.
	 * Every part starts null.
	 */
	public class Name{
		public String nameprefix=null;
		public String firstname=null;
		public String middlename=null;
		public String lastname=null;
		public String namesuffix=null;
		public String phoneticGivenName=null;
		public String phoneticMiddleName=null;
		public String phoneticFamilyName=null;
	}

	/**
	 * Created when the field is initialised, so a new contact never has a null name, even with no
	 * name part set.
	 */
	public Name name = new Name();
	public List<AddressData> phone;
	public List<AddressData> email;
	public List<ImData> im;
	public String birthday;
	public List<String> website;
	public List<AddressData> address;
	public List<EventData> event;
	public List<AddressData> relation;
	public List<OrganizationData> organization;
	public String memo;
	public String nickName;
	public List<String> group;

	public String accountType;

	public AddressBook() {
		phone = new ArrayList<AddressData>();
		email = new ArrayList<AddressData>();
		im = new ArrayList<ImData>();
		website = new ArrayList<String>();
		address = new ArrayList<AddressData>();
		event = new ArrayList<EventData>();
		relation = new ArrayList<AddressData>();
		organization = new ArrayList<OrganizationData>();
		group = new ArrayList<String>();
	}
}
