/*
 * Writes BookmarkItems back into a browser bookmark provider. imports first confirms the provider
 * URI is usable and whether it has a folder column, then hands the list to the three-argument
 * imports. That method either wipes matching existing rows or, when the skip-duplicates option is
 * on, removes non-bookmark rows and filters out items already present. Surviving items are
 * inserted through ContentProviderOperation batches of up to 30, with progress per inserted item.
 * The atomic cancel flag is checked between items and is reset after a cancelled run.
 */
package com.cysanix.clink.libraries.bookmark.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.bookmark.BookmarkItem;
import com.cysanix.clink.libraries.bookmark.BookmarkItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkImporter extends BaseImporter implements IBookmarkImporter {

	public ComponentOptions options;
	/**
	 * Set at the start of each import from the provider's columns; when true every insert also
	 * writes folder 0.
	 */
	public boolean availableFolderField = false;

	public BookmarkImporter(Context context, ComponentOptions options) {
		super(context);
		this.contentUri = Uri.parse("content://browser/bookmarks");
		this.options = options;
	}

	public BookmarkImporter(Context context, String strUri, ComponentOptions options) {
		super(context);
		this.contentUri = Uri.parse(strUri);
		this.options = options;
	}

	@Override
	public void cancel() {
		isCancel.set(true);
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
		
		// The cast throws ClassCastException if items is any other ComponentItems type.
		BookmarkItems bookmarkItems = (BookmarkItems) items;
		List<BookmarkItem> listBookmarkItems = bookmarkItems.getBookmarkItems();
		imports(items, listBookmarkItems, progress);
	}
	
	/**
	 * Also the entry point for subclasses that pre-filter the list; a null or empty list reports
	 * ERROR_NO_DATA and completes with null.
	 */
	public void imports(ComponentItems items, List<BookmarkItem> listBookmarkItems, ProgressNotifier progress) {
		int count = (listBookmarkItems != null) ? listBookmarkItems.size() : 0;
		
		if (count < 1) {
			progress.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			progress.complete(null);
			return;
		}

		// check options
		boolean isSkip = (options != null) ? options.isSkipDubplicateItems() : false;
		if (!isSkip) {
			// delete existing bookmarks
			try {
				// A failure to clear old rows is only logged, so the import still proceeds and
				// adds to whatever rows remain.
				deleteAll("_id", selection);
			} catch (Exception e) {
				MLog.e(e);
			}
			progress.progress(0, count, 0);
		} else {
			// Duplicate-skip mode keeps existing bookmarks: rows with bookmark = 0 are removed
			// first, then each incoming item is checked against the provider.
			deleteNoBookmark();
			
			listBookmarkItems = checkBookmarkDuplication(listBookmarkItems, progress);
			// Cancellation during the duplicate check clears the flag and returns without calling
			// complete.
			if (isCancel.get()) {
				isCancel.set(false);
				return;
			}
			// A null filtered list ends the import as complete with the original items and nothing
			// inserted.
			if (listBookmarkItems == null) {
				progress.complete(items);
				return;
			}
			count = listBookmarkItems.size();
		}

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		// insert
		int restoredCount = 0;
		// i counts the items still to visit, so it reaches 0 on the last item and forces out the
		// final partial batch.
		int i = count;
		for (BookmarkItem item : listBookmarkItems) {
			if (isCancel.get()) {
				break;
			} else {
				i--;
			}
			
			try {
				boolean isRestore = false;
				
				if (StringUtil.isNotNull(item.url)) {
					isRestore = true;
					ContentValues values = new ContentValues();
					if (StringUtil.isNotNull(item.title)) {
						values.put("title", item.title); 
					} else {
						values.put("title", "제목없음");
					}
					values.put("url", item.url);

					values.put("bookmark", "1");
					if (availableFolderField) {
						values.put("folder", "0");
					}
					batch.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
					restoredCount++;
				} else {
					// skip items without url
					MLog.w("Bookmark Not restore data (title:" + item.title + ", url:" + item.url + ") null or empty");
				}
				
				// Flushes at 30 pending inserts or at the last item; e.g. 65 items with urls flush
				// at 30, 60 and then 5. When the last item has no url, its visit still flushes
				// whatever is pending.
				if ((batch.size() >= 30 || i <= 0) && batch.size() > 0) {
					applyBatch(batch);
					batch.clear();
				}
				
				if (isRestore) {
					progress.progress(ProgressNotifier.ProgressType.INSERT, restoredCount, count);
				}
				
			} catch (SQLiteException e) {
				// SQLite and security failures abort the whole import by rethrowing, reporting
				// every item not yet counted as restored as failed.
				batch.clear();
				progress.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), count - restoredCount );
				MLog.e(e);
				throw e;
			} catch (SecurityException e) {
				batch.clear();
				progress.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), count - restoredCount );
				throw e;
			} catch (OperationApplicationException e) {
				// A batch-level failure drops only the pending batch, reports its size as failed,
				// and the loop carries on with the next item.
				MLog.e(e);
				progress.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), batch.size() );
				batch.clear();
			} catch (RuntimeException e) {
				// This catch comes after the SQLiteException and SecurityException catches, which
				// are RuntimeException subclasses, so those still abort instead of landing here.
				MLog.e(e);
				progress.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), batch.size() );
				batch.clear();
			} catch (Exception e) {
				MLog.e(e);
				progress.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage() );
			}
		}
		
		if (!isCancel.get()) {
			progress.complete(items);
		} else {
			// No complete on a cancelled run; the flag is cleared so a later import on this
			// instance is not cancelled at once.
			isCancel.set(false);
		}
	}

	@Override
	public boolean isAvailableUri() {
		return checkContentUri();
	}

	/**
	 * Deletes every provider row whose bookmark column is 0 and logs how many rows were removed.
	 */
	public void deleteNoBookmark() {
		String where = "bookmark = ?";
		String[] args = new String[] { "0" };
		int deletedRow = context.getContentResolver().delete(contentUri, where, args);
		MLog.d("deleteNoBookmark() deleted row : " + deletedRow);
	}
}
