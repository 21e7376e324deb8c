/*
 * Runs contact backup and restore by handing the work to an exporter and an importer built in the
 * constructor. getBackupItems and setRestoreItems record which run is active in progressType, so
 * canceled can forward the cancel to the matching side; before either has run, canceled only logs
 * a warning. A SecurityException from either side is reported to the listener as an error followed
 * by complete(null) and is not thrown. readStreamItems and writeStreamItems move a whole
 * ContactsItem to and from JSON at a path through the inherited jsonReader and jsonWriter.
 */
package com.cysanix.clink.libraries.contacts;

import android.content.Context;

import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.contacts.impl.ContactsExporter;
import com.cysanix.clink.libraries.contacts.impl.ContactsImporter;
import com.cysanix.clink.libraries.contacts.impl.IContactsExporter;
import com.cysanix.clink.libraries.contacts.impl.IContactsImporter;
import com.cysanix.clink.libraries.utils.MLog;

public class ContactsImpl extends BaseImpl implements IContacts {
	public IContactsExporter exporter;
	public IContactsImporter importer;
	
	public ContactsImpl(Context context, ComponentOptions options) {
		super(context, options);
		exporter = new ContactsExporter(context);
		importer = new ContactsImporter(context, options);
	}
	
	/**
	 * Set as each run starts and never reset, so a later cancel still targets the last run type.
	 */
	public UDM.PROGRESS_TYPE progressType = UDM.PROGRESS_TYPE.NONE;

	@Override
	public void canceled() {
		// Failures inside the exporter or importer are logged, not rethrown, so a cancel request
		// never fails the caller.
		try {
			if(progressType == UDM.PROGRESS_TYPE.BACKUP){
				exporter.canceled();
			}else if(progressType == UDM.PROGRESS_TYPE.RESTORE){
				importer.canceled();
			}else{
				MLog.w("Contacts Can't cancel because run type is none");
			}
		} catch(Exception e){
			MLog.e(e);
		}
	}

	@Override
	public long getBackupSize() {
		// Reports 0; no size is computed for contacts.
		return 0;
	}

	@Override
	public int getBackupItemCount() {
		return exporter.getItemsCount();
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener progressListener) {
		progressType = UDM.PROGRESS_TYPE.BACKUP;
		try {
			return exporter.exportData(progressListener);
		} catch (SecurityException e) {
			// The error is tagged as a backup error, complete(null) ends the run, and the method
			// then falls through to return null.
			ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.CONTACTS, UDM.PROGRESS_TYPE.BACKUP, progressListener);
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			notifier.complete(null);
		}
		return null;
	}

	@Override
	public Integer getBackupSupportCode() {
		// A non-zero manufacturer or device code wins. Otherwise 3000 is returned when
		// isSupportedDevice is false, and 0 means supported.
		Integer ret = getSupportCodeForManufacturerAndDevice();
		if(ret != 0)
			return ret;
		if(!isSupportedDevice())
			return 3000;
		return 0;
	}

	@Override
	public Integer getRestoreSupportCode() {
		// Uses the same rules as the backup check, so both directions report the same code for a
		// device.
		Integer ret = getSupportCodeForManufacturerAndDevice();
		if(ret != 0)
			return ret;
		if(!isSupportedDevice())
			return 3000;
		return 0;
	}
	
	
	@Override
	public boolean isSupportedDevice(){
		// Support depends only on the importer, even when the question is about backup.
		if (importer != null && importer.isAvailableUri())
		{
			return true;
		}
		return false;
	}

	@Override
	public void setRestoreItems(ComponentItems items,
			IProgressListener progressListener) throws InterruptedException {
		progressType = UDM.PROGRESS_TYPE.RESTORE;
		try {
			importer.importData(items, progressListener);
		} catch (SecurityException e) {
			ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.CONTACTS, UDM.PROGRESS_TYPE.RESTORE, progressListener);
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			notifier.complete(null);
		}
	}
	
	@Override
	public ComponentItems readStreamItems(String path) {
		// The JSON is read straight into a ContactsItem, the same class writeStreamItems writes,
		// so the two calls round-trip.
		return (ContactsItem) jsonReader( "Contacts", ContactsItem.class, path);
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		return jsonWriter("Contacts", items, ContactsItem.class, path);
	}
}
