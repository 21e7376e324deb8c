/*
 * Content-provider URIs that BookmarkImpl probes to find a browser's bookmark store, the model
 * fragment that forces the LG path, and an ascending-id sort order.
 */
package com.cysanix.clink.libraries.bookmark;

public class BookmarkConstants
{
	public static class BookmarkUri
	{
		public static final String BASE_URI = "content://browser/bookmarks";
		public static final String EXTENSION_URI = "content://com.android.browser/bookmarks/";
		public static final String SAMSUNG_SBBROWSER_URI = "content://com.sec.android.app.sbrowser.browser/bookmarks";
		public static final String CHROME_URI = "content://com.android.chrome.browser/bookmarks";
	}

	public static class DEVICE_MODEL_LGE
	{
		/**
		 * Matched with Build.MODEL.contains, so any model name containing this text qualifies.
		 */
		public static final String F600 = "LG-F600";
	}
	
	public static final String SORT_ORDER = "_id ASC";
}
