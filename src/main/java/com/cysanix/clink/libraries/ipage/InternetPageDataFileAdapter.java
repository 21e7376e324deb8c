/*
 * Binds the base adapter to the shared internet page file controller and then loads the stored
 * data at once, so a new adapter is filled as soon as it is built.
 */
package com.cysanix.clink.libraries.ipage;

import com.cysanix.clink.libraries.BaseDataFileAdapter;

public class InternetPageDataFileAdapter extends BaseDataFileAdapter {

	public InternetPageDataFileAdapter(){
		this.baseDataFileController = InternetPageDataFileController.getInstance();

		readDataFromFile();
	}
}
