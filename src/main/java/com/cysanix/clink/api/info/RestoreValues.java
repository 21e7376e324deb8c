/*
 * Maps restore IDs to file paths for a restore run, tagged with the RESTORE progress type; the
 * LinkedHashMap keeps IDs in the order they were added.
 */
package com.cysanix.clink.api.info;

import com.cysanix.clink.api.ClinkAPIConst;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 복원 관련 데이터 정보를 담고 있습니다.
 *
 */
public class RestoreValues extends BaseValues {
	// 복원 ID 리스트
	public Map<Integer, String> restoreList;
	public RestoreValues() {
		super(ClinkAPIConst.PROGRESS_TYPE.RESTORE);
		this.restoreList = new LinkedHashMap<Integer, String>();
	}
	
	public boolean addValue(int restoreId, String filePath) {
		boolean returnValue = false;
		
		// An ID already mapped to a non-null path is kept and false is returned; an ID mapped to
		// null can be overwritten.
		if (this.restoreList.get(restoreId) == null) {
			this.restoreList.put(restoreId, filePath);
			
			returnValue = true;
		}
		
		return returnValue;
	}
	
	public Map<Integer, String> getRestoreList() { 
		return this.restoreList;
	}
	
	public List<Integer> getRestoreListId() {
		return new ArrayList<Integer>(this.restoreList.keySet());
	}
	
	public void removeValue(int backupId) {
		if (this.restoreList.get(backupId) != null) {
			this.restoreList.remove(backupId);
		}
	}
}
