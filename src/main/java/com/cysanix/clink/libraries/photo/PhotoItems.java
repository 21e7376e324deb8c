package com.cysanix.clink.libraries.photo;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class PhotoItems extends ComponentItems {

	public List<PhotoItem> photoItems = new ArrayList<PhotoItem>();

	public List<PhotoItem> getPhotoItems() {
		return photoItems;
	}

	public void setPhotoItems(List<PhotoItem> photoItems) {
		this.photoItems = photoItems;
	}
}
