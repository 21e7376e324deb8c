package com.cysanix.clink.libraries.sms.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Reads this component's items from one device provider.
 */
public interface ISMSExporter {

	public int getCount();

	public ComponentItems exports(ProgressNotifier notifier);

	public void cancel();
}
