package app.ui.photo.fragment;

import androidx.fragment.app.Fragment;
import app.account.AccountManager;
import app.api.service.storage.StorageApi;
import app.api.service.user.UserApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.sync.SyncManager;
import app.share.api.ShareResults;

/**
 * The photo detail screen; the application component injects the fields below.
 */
public class PhotoDetailFragment extends Fragment {
    public AppPreferences appPreferences;
    public StorageApi storageApi;
    public SyncManager syncManager;
    public ShareResults shareApi;
    public FileDao fileDao;
    public UserApi userApi;
    public AccountManager accountManager;
}
