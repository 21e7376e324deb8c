package app.ui.main.inject;

import androidx.lifecycle.ViewModel;
import app.cloud.files.api.TrashResults;
import app.core.AppPreferences;
import app.core.album.AlbumRepository;
import app.share.api.ShareResults;

/**
 * The view model of the album screens: the folder and share APIs, the preferences and the album
 * repository. The component keys it by its class in the view model map.
 */
public class AlbumViewModel extends ViewModel {
    public final TrashResults albumApi;
    public final ShareResults shareApi;
    public final AppPreferences appPreferences;
    public final AlbumRepository albumRepository;

    public AlbumViewModel(TrashResults albumApi, ShareResults shareApi, AppPreferences appPreferences, AlbumRepository albumRepository) {
        this.albumApi = albumApi;
        this.shareApi = shareApi;
        this.appPreferences = appPreferences;
        this.albumRepository = albumRepository;
    }
}
