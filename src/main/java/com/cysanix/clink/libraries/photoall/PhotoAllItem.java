package com.cysanix.clink.libraries.photoall;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One picture file: its path below external storage and its size in bytes.
 */
public class PhotoAllItem extends ComponentItem {

	public String path;

	public long size;
}
