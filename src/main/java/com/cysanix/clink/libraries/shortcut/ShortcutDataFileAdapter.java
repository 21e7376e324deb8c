/*
 * Connects the base adapter to the shared shortcut file controller, then loads the file's data as
 * soon as the adapter is built.
 */
package com.cysanix.clink.libraries.shortcut;

import com.cysanix.clink.libraries.BaseDataFileAdapter;

public class ShortcutDataFileAdapter extends BaseDataFileAdapter {
	public ShortcutDataFileAdapter() {
		baseDataFileController = ShortcutDataFileController.getInstance();
		readDataFromFile();
	}
}
