/*
 * Wraps the memo list exchanged between backup, stream writing and reading; the setter replaces
 * the list reference.
 */
package com.cysanix.clink.libraries.memo;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class MemoItems extends ComponentItems {
	public List<MemoItem> memoItems = new ArrayList<MemoItem>();

	public List<MemoItem> getMemoItems() {
		return memoItems;
	}

	public void setMemoItems(List<MemoItem> memoItems) {
		this.memoItems = memoItems;
	}

}
