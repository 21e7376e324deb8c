/*
 * Reports a count for each media page, for the main screen's photo and video rows.
 */
package app.upload.excluded.main;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cloud.dao.MediaDao;

public class ExcludedMainLoader {

	public MediaDao source;

	public ExcludedMainLoader(MediaDao source) {
		this.source = source;
	}

	// Photo and video always report -1, which the view shows as off.
	public int countExcluded(int pageType) {
		// A page other than 1 or 2 keeps this 0.
		int count = 0;

		switch (pageType) {
			case 1:
				count = -1;

				((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhotoAutoSaveStartTime();
				break;

			case 2:
				count = -1;

				((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getVideoAutoSaveStartTime();
				break;
		}
		return count;
	}
}
