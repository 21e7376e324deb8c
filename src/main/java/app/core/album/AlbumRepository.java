package app.core.album;

import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.core.AppPreferences;

/**
 * The albums of the account: the in-memory album store, the media DAO, the folder API and the
 * preferences.
 */
public class AlbumRepository {
    public final AlbumStore albumStore;
    public final MediaDao albumDao;
    public final TrashResults albumApi;
    public final AppPreferences appPreferences;

    public AlbumRepository(AlbumStore albumStore, MediaDao albumDao, TrashResults albumApi, AppPreferences appPreferences) {
        this.albumStore = albumStore;
        this.albumDao = albumDao;
        this.albumApi = albumApi;
        this.appPreferences = appPreferences;
    }
}
