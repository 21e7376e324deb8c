/*
 * Holds the media and document database helpers and builds a new DAO on every create call. FileDao
 * and TransferDAO get the document helper, and MediaDao gets the media helper. The factories in
 * this package either call these methods or read the helpers directly.
 */
package app.db.provider;

import app.cloud.dao.FileDao;
import app.cloud.dao.MediaDao;
import app.cloud.dao.TransferDAO;
import app.cloud.db.DatabaseSource;

public class DaoProvider {
    public DatabaseSource mediaDbHelper;
    public DatabaseSource documentDbHelper;

    public DaoProvider(DatabaseSource mediaDbHelper, DatabaseSource documentDbHelper) {
        this.mediaDbHelper = mediaDbHelper;
        this.documentDbHelper = documentDbHelper;
    }

    public FileDao createFolderDao() {
        return new FileDao(documentDbHelper);
    }

    public MediaDao createMediaFileDao() {
        return new MediaDao(mediaDbHelper);
    }

    public TransferDAO createClubMediaSearchDao() {
        return new TransferDAO(documentDbHelper);
    }
}
