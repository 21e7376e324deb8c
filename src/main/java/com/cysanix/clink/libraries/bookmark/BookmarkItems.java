/*
 * Holds the bookmark list that BookmarkImpl writes to and reads from JSON; it starts as an empty
 * ArrayList, and setBookmarkItems replaces the list reference rather than copying it.
 */
package com.cysanix.clink.libraries.bookmark;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class BookmarkItems extends ComponentItems
{
	
	public List<BookmarkItem> bookmarkItems;
	public BookmarkItems()
	{
		bookmarkItems = new ArrayList<>();
	}
	
	public List<BookmarkItem> getBookmarkItems()
	{
		return bookmarkItems;
	}

	public void setBookmarkItems(final List<BookmarkItem> bookmarkItems)
	{
		this.bookmarkItems = bookmarkItems;
	}
}
