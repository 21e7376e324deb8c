package com.cysanix.clink.libraries.bookmark;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One browser bookmark.
 */
public class BookmarkItem extends ComponentItem {

	public String title;

	public String url;
}
