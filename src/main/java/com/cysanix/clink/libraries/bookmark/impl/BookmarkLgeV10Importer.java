/*
 * Variant of BookmarkImporter that removes repeated urls before importing and checks duplicates
 * with one provider query per item. imports keeps the first item for each url in original order,
 * then runs the shared three-argument imports. When the skip-duplicates option is on, that shared
 * path calls the checkBookmarkDuplication here, which keeps only items whose url has no matching
 * bookmark row in the provider yet.
 */
package com.cysanix.clink.libraries.bookmark.impl;

import android.content.Context;
import android.database.Cursor;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.bookmark.BookmarkItem;
import com.cysanix.clink.libraries.bookmark.BookmarkItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookmarkLgeV10Importer extends BookmarkImporter implements IBookmarkImporter {

	public String tag = BookmarkLgeV10Importer.class.getName();
	
	public BookmarkLgeV10Importer(Context context, ComponentOptions options) {
		super(context, options);
	}
	
	public BookmarkLgeV10Importer(Context context, String strUri, ComponentOptions options) {
		super(context, strUri, options);
	}

	@Override
	public void imports(ComponentItems items, ProgressNotifier progress) {
		if (!checkContentUri()) {
			MLog.e("Bookmark Not supported - contentUri : " + this.contentUri.toString());
			progress.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			progress.complete(null);
			return;
		}
		
		availableFolderField = availableOptionField("folder");
		
		BookmarkItems bookmarkItems = (BookmarkItems) items;
		List<BookmarkItem> listBookmarkItems = bookmarkItems.getBookmarkItems();
		// LinkedHashMap keeps first-insertion order; e.g. urls [a, b, a] become [a, b]. Items with
		// a null url also collapse into one entry.
		Map<String, BookmarkItem> mapBookmarkItems = new LinkedHashMap<String, BookmarkItem>();
		String url;
		for (BookmarkItem item : listBookmarkItems) {
			url = item.url;
			if (!mapBookmarkItems.containsKey(url)) {
				mapBookmarkItems.put(url, item);				
			}
		}
		
		
		MLog.d(tag, "++ removeDuplicatedUrl size : " + mapBookmarkItems.size());
		listBookmarkItems = new ArrayList<BookmarkItem>(mapBookmarkItems.values());
		
		// The original items are passed so complete still reports them, while only the
		// de-duplicated list is inserted.
		super.imports(items, listBookmarkItems, progress);
	}
	
	/**
	 * Returns null when the input is null or the import is cancelled; the caller tests the cancel
	 * flag first, so a null without cancellation means nothing is inserted.
	 */
	@Override
	public List<BookmarkItem> checkBookmarkDuplication(List<BookmarkItem> listBookmarkItems, ProgressNotifier progressNotifier) {
		MLog.d(tag, "++ checkBookmarkDuplication");
		Cursor cursor = null;
		BookmarkItem item;
		boolean duplicated = false;
		String[] selectionArgs;
		String[] fieldNames = DuplicationConstants.Bookmark.LGE_V10.fieldNames;
		List<BookmarkItem> datas = new ArrayList<BookmarkItem>();
		
		if (listBookmarkItems == null) {
			MLog.d(tag, "NULL ERROR");
			return null;
		}
		
		int length = listBookmarkItems.size();
		int index = 1;
		
		for (Iterator<BookmarkItem> iterator = listBookmarkItems.iterator(); iterator.hasNext();) {
			if (isCancel.get()) {
				return null;
			}
			
			item = iterator.next();
			
			// Only the url is bound, so the field names must yield exactly one placeholder for the
			// query to bind.
			selectionArgs = new String[] {item.url};
			StringBuilder where = new StringBuilder();
			// With a field list holding just url, this builds "url = ? AND bookmark = 1".
			for (int i = 0; i < fieldNames.length; i++) {
				where.append(fieldNames[i]);
				where.append(" = ?");
				if (i != fieldNames.length -1) {
					where.append(" AND ");
				}
			}
			
			// An empty selection is replaced in the shared field itself, so the replacement also
			// holds for every later check on this instance.
			if (StringUtil.isNull(selection)) {
				selection =  "bookmark = 1";
			}
			where.append(" AND ");
			where.append(selection);

			try {
				/* Query Start */
				cursor = context.getContentResolver().query(contentUri, null, where.toString(), selectionArgs, null); 
				// Any matching row marks the item duplicated; a null cursor or a query exception
				// counts as not duplicated, so the item is still inserted.
				if (cursor != null) {
					if(cursor.getCount() > 0) {
						duplicated = true;
					} else {
						duplicated = false;
					}
				} else {
					duplicated = false;
				}
			} catch (Exception e) {
				MLog.e(e);
				duplicated = false;
			} finally {
				// Closed in finally and nulled, so a failed query never leaves the previous item's
				// cursor to be closed a second time.
				closeCursor(cursor);
				cursor	= null;
			}
			/* Duplication Check End */
			
			MLog.d(tag, "duplicated : " + duplicated);
			if (!duplicated) {
				datas.add(item);
			}
			
			// Progress advances for every checked item, whether it was kept or dropped.
			progressNotifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, index++, length);
		}
		
		MLog.d(tag, "++ checkBookmarkDuplication size : " + datas.size());
		return datas;
	}
	
}
