/*
 * Holds one memo's text, date, tags, attached resources and an optional separate thumbnail, with
 * helpers to sort, total and emptiness-check them. Both size helpers count the thumbnail together
 * with resourceItemList.
 */
package com.cysanix.clink.libraries.memo;

import com.cysanix.clink.libraries.ComponentItem;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoItem extends ComponentItem {
	public String title = "";
	public String textContents = "";
	public String date = "";
	public List<String> tagList = new ArrayList<String>();
	public ArrayList<ResourceItem> resourceItemList = new ArrayList<ResourceItem>();

	public ResourceItem thumbnail;
	
	/**
	 * Returns -1 when lhs is larger, so larger files come first; equal sizes compare as 0.
	 */
	public static final Comparator<ResourceItem> bySizeDescending = new Comparator<ResourceItem>() {
        @Override
        public int compare(ResourceItem lhs, ResourceItem rhs) {
            if (lhs.fileSize < rhs.fileSize) {
                return 1;
            } else if (lhs.fileSize > rhs.fileSize) {
                return -1;
            } else {
                return 0;
            }
        }
    };
	
	public MemoItem() {
		super();
	}

	/**
	 * Sorts a new list, leaving the order of resourceItemList unchanged.
	 */
	public ArrayList<ResourceItem> getResourceListSortedBySize(){
		ArrayList<ResourceItem> result = new ArrayList<ResourceItem>();
		result.addAll(resourceItemList);
		if(thumbnail != null){
			result.add(thumbnail);
		}
		Collections.sort(result, bySizeDescending);
		return result;
	}
	
	public long getTotalResourceSize(){
		long result = 0;
		for(ResourceItem resourceItem : resourceItemList){
			result += resourceItem.fileSize;  
		}
		if(thumbnail != null)
			result += thumbnail.fileSize;
		return result; 
	}

	/**
	 * Empty only if title, text and date all pass StringUtil.isNull, there are no tags or
	 * resources, and the thumbnail is absent or has no path.
	 */
	public boolean isEmptyMemo() {
		if (!StringUtil.isNull(title)) {
			return false;
		}
		if (!StringUtil.isNull(textContents)) {
			return false;
		}
		if (!StringUtil.isNull(date)) {
			return false;
		}

		if (tagList != null && tagList.size() > 0) {
			return false;
		}
		if (resourceItemList != null && resourceItemList.size() > 0) {
			return false;
		}

		if (thumbnail != null && !StringUtil.isNull(thumbnail.filePath)) {
			return false;
		}

		return true;
	}

}
