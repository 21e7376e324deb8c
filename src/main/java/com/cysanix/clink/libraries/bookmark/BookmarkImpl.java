/*
 * Backs up and restores browser bookmarks by choosing one browser's content provider and
 * delegating to its exporter or importer. The constructor registers four BrowserConfig entries
 * under keys 0 to 3. findBrowser picks one through device checks or by probing their URIs in key
 * order. Backup, count and restore each re-run findBrowser and keep the result in currentBrowser;
 * backup and restore also record the run type there, which canceled() reads to cancel the matching
 * side. Bookmark lists move to and from JSON through the BaseImpl helpers.
 */
package com.cysanix.clink.libraries.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.UDM.COMPONENT_ID;
import com.cysanix.clink.libraries.UDM.PROGRESS_TYPE;
import com.cysanix.clink.libraries.bookmark.BookmarkConstants.BookmarkUri;
import com.cysanix.clink.libraries.bookmark.BookmarkConstants.DEVICE_MODEL_LGE;
import com.cysanix.clink.libraries.bookmark.impl.BookmarkExporter;
import com.cysanix.clink.libraries.bookmark.impl.BookmarkImporter;
import com.cysanix.clink.libraries.bookmark.impl.BookmarkLgeV10Importer;
import com.cysanix.clink.libraries.bookmark.impl.BookmarkSamsungSbrowserExporter;
import com.cysanix.clink.libraries.bookmark.impl.BookmarkSamsungSbrowserImporter;
import com.cysanix.clink.libraries.bookmark.impl.IBookmarkExporter;
import com.cysanix.clink.libraries.bookmark.impl.IBookmarkImporter;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.List;

public class BookmarkImpl extends BaseImpl implements IBookmark
{
	/**
	 * Keys double as search order, and the fallback loop reads browsers.get(index) for index below
	 * size(), which relies on keys running contiguously from 0.
	 */
	public SparseArray<BrowserConfig> browsers;
	/**
	 * Null until a find runs, and null again if no browser matched.
	 */
	public BrowserConfig currentBrowser;

	public BookmarkImpl(final Context context, final ComponentOptions options)
	{
		super(context, options);
		listType = new TypeToken<List<BookmarkItem>>() {}.getType();

		/*
		 * NOTE: The order of the list determines the priority of search.
		 */
		browsers = new SparseArray<>();
		browsers.put(0, new BrowserConfig(BookmarkUri.SAMSUNG_SBBROWSER_URI,
				new BookmarkSamsungSbrowserExporter(this.context),
				new BookmarkSamsungSbrowserImporter(this.context, this.options)));
		browsers.put(1, new BrowserConfig(BookmarkUri.BASE_URI, new BookmarkExporter(this.context),
				new BookmarkImporter(this.context, this.options)));
		browsers.put(
				2,
				new BrowserConfig(BookmarkUri.CHROME_URI, new BookmarkExporter(this.context,
						BookmarkUri.CHROME_URI),
						new BookmarkImporter(this.context, BookmarkUri.CHROME_URI, this.options)));
		// Key 3 shares BASE_URI with key 1, so the fallback loop stops at key 1 first; key 3 is
		// reached only through the F600 branch.
		browsers.put(3, new BrowserConfig(BookmarkUri.BASE_URI,
				new BookmarkExporter(this.context), new BookmarkLgeV10Importer(this.context, this.options)));

	}
	
	public final BrowserConfig findBrowser()
	{
		BrowserConfig browser = null;

		// Nexus devices with Chrome installed use the Chrome bookmark provider
		if (deviceInfo.isNexusDevice()
				&& context.getPackageManager().getLaunchIntentForPackage("com.android.chrome") != null
				&& isUriSupported(BookmarkUri.CHROME_URI)) {
			// Galaxy Nexus uses the default provider entry even when Chrome is installed.
			if (deviceInfo.getModel().equalsIgnoreCase("Galaxy Nexus")) {
				browser = browsers.get(1);
			} else {
				browser = browsers.get(2);
			}
		} else if (Build.MODEL.contains(DEVICE_MODEL_LGE.F600)) {
			browser = browsers.get(3);
		} else {
			// Returns the first entry whose URI answers a query, or null if none does.
			for (int index = 0; index < browsers.size(); index++) {
				BrowserConfig browserConfig = browsers.get(index);
				if (isUriSupported(browserConfig.uri)) {
					browser = browserConfig;
					break;
				}
			}
		}

		return browser;
	}
	
	public final boolean isUriSupported(final String uri)
	{
		boolean result = false;

		try {
			// Probes by running a full query; a null cursor or any exception, such as a
			// SecurityException, counts as unsupported.
			Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);

			if (cursor != null) {
				MLog.e("Bookmark bookmark uri:" + uri + ", count:" + cursor.getCount());

				if (!cursor.isClosed()) {
					cursor.close();
				}

				result = true;
			}
		} catch (Exception e) {
			MLog.w("Bookmark Not supported content uri:" + uri);
		}

		return result;
	}

	@Override
	public void canceled()
	{
		try {
			if (currentBrowser != null) {
				// The type stays NONE on a browser found only by getBackupItemCount, so a cancel
				// then only logs; failures while cancelling are logged and swallowed.
				if (currentBrowser.progressType == PROGRESS_TYPE.BACKUP) {
					currentBrowser.exporter.cancel();
				} else if (currentBrowser.progressType == PROGRESS_TYPE.RESTORE) {
					currentBrowser.importer.cancel();
				} else {
					MLog.w("Bookmark Can't cancel because run type is none");
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	@Override
	public ComponentItems getBackupItems(final IProgressListener listener)
	{
		ProgressNotifier notifier = new ProgressNotifier(COMPONENT_ID.BOOKMARK, PROGRESS_TYPE.BACKUP, listener);

		ComponentItems bookmarks = null;

		currentBrowser = findBrowser();
		if (currentBrowser != null) {
			// Set on the shared config object and kept until the next backup or restore sets it
			// again.
			currentBrowser.progressType = PROGRESS_TYPE.BACKUP;

			try {
				bookmarks = currentBrowser.exporter.exports(notifier);
			} catch (SecurityException se) {
				notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
				notifier.complete(null);
			}
		} else {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}

		return bookmarks;
	}

	@Override
	public int getBackupItemCount()
	{
		int count = 0;

		try {
			currentBrowser = findBrowser();
			if (currentBrowser != null) {
				count = currentBrowser.exporter.getCount();
			}
		} catch (Exception e) {
			MLog.e(e);
		}

		return count;
	}

	@Override
	public Integer getBackupSupportCode()
	{
		// A nonzero code from the manufacturer and device check wins; otherwise 3000 when
		// isSupportedDevice is false, else 0.
		int supportCode = getSupportCodeForManufacturerAndDevice();
		if (supportCode != 0) {
			return supportCode;
		}
		if (!isSupportedDevice()) {
			return 3000;
		}
		return 0;
	}

	@Override
	public Integer getRestoreSupportCode()
	{
		// Same rule as getBackupSupportCode.
		int supportCode = getSupportCodeForManufacturerAndDevice();
		if (supportCode != 0) {
			return supportCode;
		}
		if (!isSupportedDevice()) {
			return 3000;
		}
		return 0;
	}

	@Override
	public long getBackupSize()
	{
		return 0;
	}

	@Override
	public boolean isSupportedDevice()
	{
		boolean isSupported = false;

		// Only below API level 23 (Marshmallow) can this return true.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			BrowserConfig browser = findBrowser();
			if (browser != null && browser.importer != null) {
				try {
					// The importer's own URI check decides, and any exception counts as
					// unsupported.
					isSupported = browser.importer.isAvailableUri();
				} catch (Exception e) {
					isSupported = false;
				}
			}
		}

		return isSupported;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(final String filePath, final ComponentItems items)
	{
		// A null items argument passes a null list on to jsonWriter.
		return jsonWriter("Bookmark", items != null ? ((BookmarkItems)items).getBookmarkItems() : null, listType, filePath);
	}

	@Override
	public ComponentItems readStreamItems(final String filePath)
	{
		//noinspection unchecked
		final List<BookmarkItem> bookmarkItems = (List<BookmarkItem>) jsonReader("Bookmark", listType, filePath);
		// An empty or unreadable file yields null, not an empty container.
		if (bookmarkItems != null && !bookmarkItems.isEmpty()) {
			BookmarkItems items = new BookmarkItems();
			items.setBookmarkItems(bookmarkItems);
			return items;
		}

		return null;
	}

	@Override
	public void setRestoreItems(final ComponentItems bookmarks, final IProgressListener listener) throws InterruptedException
	{
		ProgressNotifier notifier = new ProgressNotifier(COMPONENT_ID.BOOKMARK, PROGRESS_TYPE.RESTORE, listener);

		currentBrowser = findBrowser();
		if (currentBrowser != null) {
			currentBrowser.progressType = PROGRESS_TYPE.RESTORE;

			try {
				currentBrowser.importer.imports(bookmarks, notifier);
			} catch (SecurityException se) {
				// Unlike backup, a SecurityException here completes with null without reporting an
				// error code.
				notifier.complete(null);
			} catch (SQLiteException se) {
				// SQLiteException during import is reported as a failed write.
				notifier.error(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED);
				notifier.complete(null);
			}
		} else {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}
	}

	/**
	 * Pairs a provider URI with its exporter and importer and the mutable run type, which starts
	 * as NONE.
	 */
	public static class BrowserConfig {
		public PROGRESS_TYPE progressType;
		public String uri;
		public IBookmarkExporter exporter;
		public IBookmarkImporter importer;

		public BrowserConfig(String uri, IBookmarkExporter exporter, IBookmarkImporter importer) {
			this.progressType = PROGRESS_TYPE.NONE;
			this.uri = uri;
			this.exporter = exporter;
			this.importer = importer;
		}
	}
}
