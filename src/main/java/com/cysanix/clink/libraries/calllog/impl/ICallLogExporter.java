package com.cysanix.clink.libraries.calllog.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

/**
 * Reads this component's items from one device provider.
 */
public interface ICallLogExporter {

	public int getCount();

	public ComponentItems exports(ProgressNotifier notifier);

	public void cancel();
}
