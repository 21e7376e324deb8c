/*
 * Holds the list of photo items that one backup builds and that restore reads back, starting as an
 * empty list.
 */
package com.cysanix.clink.libraries.photoall;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class PhotoAllItems extends ComponentItems {
	
	public List<PhotoAllItem> photoItems = new ArrayList<PhotoAllItem>();

	public List<PhotoAllItem> getPhotoItems() {
		return photoItems;
	}

	public void setPhotoItems(List<PhotoAllItem> photoItems) {
		this.photoItems = photoItems;
	}

}
