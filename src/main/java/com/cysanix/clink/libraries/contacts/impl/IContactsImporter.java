package com.cysanix.clink.libraries.contacts.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.IProgressListener;

/**
 * Writes contacts into the device's contacts provider.
 */
public interface IContactsImporter {

	public boolean isAvailableUri();

	public void importData(ComponentItems items, IProgressListener listener) throws InterruptedException;

	public void canceled();
}
