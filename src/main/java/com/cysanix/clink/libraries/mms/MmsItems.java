/*
 * Collects MMS items together with a separately set total count; backup fills in only that count
 * and leaves the item list empty.
 */
package com.cysanix.clink.libraries.mms;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

/**
 * MMS 아이템 모음
 */
public class MmsItems extends ComponentItems {

	public int totalCount;
	public List<MmsItem> mmsItems = new ArrayList<>();

	public MmsItems()
	{
		
	}
	
	public int getMmsItemSize()
	{
		// Treats a null list, possible after setMmsItems(null), as size 0.
		return mmsItems != null ? mmsItems.size() : 0;
	}
	
	public List<MmsItem> getMmsItems() {
		return mmsItems;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setMmsItems(List<MmsItem> mmsItems) {
		this.mmsItems = mmsItems;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
