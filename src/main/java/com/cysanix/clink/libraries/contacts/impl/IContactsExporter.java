package com.cysanix.clink.libraries.contacts.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.IProgressListener;

/**
 * Reads the contacts on the device.
 */
public interface IContactsExporter {

	public int getItemsCount();

	public ComponentItems exportData(IProgressListener listener);

	public void canceled();
}
