/*
 * Collects the distinct backup IDs for one backup run, tagged with the BACKUP progress type
 * through its base class.
 */
package com.cysanix.clink.api.info;

import com.cysanix.clink.api.ClinkAPIConst;

import java.util.ArrayList;
import java.util.List;

public class BackupValues extends BaseValues {

	// 백업 ID 리스트
	public List<Integer> backupIds;
	public BackupValues() {
		super(ClinkAPIConst.PROGRESS_TYPE.BACKUP);
		this.backupIds = new ArrayList<Integer>();
	}
	
	public boolean addValue(int backupId) {
		boolean returnValue = false;
		
		// Duplicates are rejected, so the result tells whether the ID was new.
		if (!this.backupIds.contains(backupId)) {
			
			this.backupIds.add(backupId);
			
			returnValue = true;
		}
		
		return returnValue;
	}
	public List<Integer> getBackupList() {
		return this.backupIds;
	}
	
	public void removeValue(int backupId) {
		if (this.backupIds.contains(backupId)) {
			// Removing by indexOf position keeps the int from being taken as a list index.
			this.backupIds.remove(this.backupIds.indexOf(backupId));
		}
	}
}
