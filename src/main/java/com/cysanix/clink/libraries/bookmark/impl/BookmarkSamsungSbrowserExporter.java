/*
 * Reads bookmarks from the Samsung S Browser bookmark provider for backup, following the same flow
 * as the generic exporter. The constructor sets only the URI and a selection requiring url and
 * title, leaving projection and sort order as the base class holds them. exports walks the cursor,
 * skips blob-typed columns, fills url and title, drops rows with empty urls and reports progress.
 * A cancellation between rows ends with null.
 */
package com.cysanix.clink.libraries.bookmark.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.bookmark.BookmarkItem;
import com.cysanix.clink.libraries.bookmark.BookmarkItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSamsungSbrowserExporter extends BaseExporter implements IBookmarkExporter {
	
	public BookmarkSamsungSbrowserExporter(Context context) {
		super(context);
		Uri contentUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
		this.contentUri = contentUri;
		// No bookmark flag filter is applied, so every row with both url and title qualifies.
		this.selection = "url is not null and title is not null";
	}

	@Override
	public void cancel() {
		isCancel = true;
	}


	@Override
	public ComponentItems exports(ProgressNotifier progress) {
		
		if(!setupExporter()) {
			MLog.e("Bookmark" + resultMsg);
			progress.error(resultCode);
			progress.complete(null);	
			return null;
		}
		
		List<BookmarkItem> bookmarkItems = new ArrayList<BookmarkItem>();
		// totalCount is not assigned from getCount here, so the reported total is whatever value
		// the inherited field holds.
		progress.progress(currentCount, totalCount, 0);
		
		while (!isCancel && cursor.moveToNext()) {
			BookmarkItem bookmarkItem = new BookmarkItem();
			MLog.dLine();
			
			for (int i = 0; i < fields.length; i++) {
				try {
					String field = fields[i];
					int sdkVer = Build.VERSION.SDK_INT; 
					
					// Blob columns are not read as text; a binary column in the projection just
					// leaves its field unset.
					if (cursor.getType(positions[i]) != Cursor.FIELD_TYPE_BLOB) { 
						String value = StringUtil.replaceNull(cursor.getString(positions[i]));
						MLog.d("Bookmark field:" + field + ", value:" + value);
						if ("url".equalsIgnoreCase(field)) {
							bookmarkItem.url = value;
						} else if ("title".equalsIgnoreCase(field)) {
							bookmarkItem.title = value;
						}
					}
				} catch (NullPointerException e ) {
					MLog.e(e);
					continue;
				}
			}

			// Rows with an empty url are logged and neither kept nor counted.
			if (StringUtil.isNull(bookmarkItem.url)) {
				MLog.w("Bookmark Not backup data (title:" + bookmarkItem.title + ", url:" + bookmarkItem.url + ") null or empty");
			} else {
				bookmarkItems.add(bookmarkItem);
				progress.progress(++currentCount, totalCount);
			}
		}
		closeCursor(cursor);
		
		BookmarkItems bookmarks = new BookmarkItems();
		bookmarks.setBookmarkItems(bookmarkItems);
		
		if (!isCancel) {
			// Sends a closing 100 percent report using the kept count as the total when dropped
			// rows kept the percentage below 100.
			if (progress.getPercent() != 100) {
				progress.progress(currentCount, currentCount, 100);
			}
			progress.complete(bookmarks);
			return bookmarks;
		} else {
			// A cancelled export returns null without calling complete.
			return null;
		}
	}
	
	@Override
	public int getCount() {
		return getCursorCount();
	}

}
