package app.core.album;

import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.core.AppPreferences;

/**
 * Provides the album store and the album repository.
 */
public class AlbumModule {
    public AlbumStore provideAlbumStore() {
        return new AlbumStore();
    }

    public AlbumRepository provideAlbumRepository(AlbumStore albumStore, MediaDao albumDao, TrashResults albumApi, AppPreferences appPreferences) {
        return new AlbumRepository(albumStore, albumDao, albumApi, appPreferences);
    }
}
