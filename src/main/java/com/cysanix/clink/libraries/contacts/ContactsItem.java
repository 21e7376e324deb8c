/*
 * Holds the contacts list passed between backup and restore; getAddressBooks returns the live
 * list, not a copy.
 */
package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class ContactsItem extends ComponentItems {
	
	public List<AddressBook> addressbook = new ArrayList<AddressBook>();

	public List<AddressBook> getAddressBooks(){
		return addressbook;
	}
}
