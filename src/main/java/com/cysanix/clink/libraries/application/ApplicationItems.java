package com.cysanix.clink.libraries.application;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

/** The installed applications of a backup, as read from the device or a backup stream. */
public class ApplicationItems extends ComponentItems {

	public List<ApplicationItem> applicationItems = new ArrayList<ApplicationItem>();

	public List<ApplicationItem> getApplicationItems() {
		return applicationItems;
	}

	public void setApplicationItems(List<ApplicationItem> applicationItems) {
		this.applicationItems = applicationItems;
	}
}
