/*
 * Defines what a memo exporter must do: count its source records, export them with progress
 * reporting starting from an offset, delete its temporary files, and cancel a run.
 */
package com.cysanix.clink.libraries.memo.impl;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;

public interface IMemoExporter {

	public int getCount();
	
	public ComponentItems exports(ProgressNotifier notifier, int offset, int totalCount);
	
	public void deleteTempFile();
	
	public void cancel();
}
