/*
 * Counts media that auto-save skipped, by page and row. The page selects photos or videos and the
 * matching auto-save start time, and the row code selects which DAO count to run.
 */
package app.upload.excluded.files;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cloud.dao.MediaDao;
import app.content.model.MediaCategory;
import app.widget.FolderEvents;

public class ExcludedFilesLoader {

	public final MediaDao source;
	/**
	 * Declared as FolderEvents but cast to CloudPreferenceManager on each timed count, so it must
	 * be that type or those rows throw ClassCastException.
	 */
	public final FolderEvents preferences;

	public ExcludedFilesLoader(MediaDao source,
						FolderEvents preferences) {
		this.source = source;
		this.preferences = preferences;
	}

	/**
	 * Rows 101 to 103 pass the page's start time along with the media category, while row 104
	 * passes only the category. An unknown page or row returns 0; for example, page 3 with row 101
	 * gives 0 without touching the DAO.
	 */
	public int countExcluded(int pageType, int type) {
		int count = 0;

		if (pageType == 1) {
			switch (type) {
				case 101:
					count = source.countByTypeModifiedBefore(
						MediaCategory.IMAGE,
						((CloudPreferenceManager) preferences).getPhotoAutoSaveStartTime());
					break;

				case 102:
					count = source.countDisabledFolderCandidates(
						MediaCategory.IMAGE,
						((CloudPreferenceManager) preferences).getPhotoAutoSaveStartTime());
					break;

				case 103:
					count = source.countRootFolderCandidates(
						MediaCategory.IMAGE,
						((CloudPreferenceManager) preferences).getPhotoAutoSaveStartTime());
					break;

				case 104:
					count = source.countServerDeleted(MediaCategory.IMAGE);
					break;
			}
		} else if (pageType == 2) {
			switch (type) {
				case 101:
					count = source.countByTypeModifiedBefore(
						MediaCategory.VIDEO,
						((CloudPreferenceManager) preferences).getVideoAutoSaveStartTime());
					break;

				case 102:
					count = source.countDisabledFolderCandidates(
						MediaCategory.VIDEO,
						((CloudPreferenceManager) preferences).getVideoAutoSaveStartTime());
					break;

				case 103:
					count = source.countRootFolderCandidates(
						MediaCategory.VIDEO,
						((CloudPreferenceManager) preferences).getVideoAutoSaveStartTime());
					break;

				case 104:
					count = source.countServerDeleted(MediaCategory.VIDEO);
					break;
			}
		}
		return count;
	}
}
