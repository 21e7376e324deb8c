package app.ui.photo.fragment;

import androidx.fragment.app.Fragment;
import app.account.AccountManager;
import app.api.service.device.DeviceApi;
import app.api.service.media.MediaApi;
import app.api.service.storage.StorageApi;
import app.api.service.user.UserApi;
import app.cloud.dao.FileDao;
import app.cloud.link.FileApi;
import app.core.AppPreferences;
import app.core.folder.FolderRepository;
import app.core.media.MediaRepository;
import app.core.sync.SyncManager;
import app.search.SearchRepository;
import app.story.download.UploadManager;

/**
 * The photo viewer screen; the application component injects the fields below.
 */
public class PhotoViewerFragment extends Fragment {
    public StorageApi storageApi;
    public AppPreferences appPreferences;
    public SyncManager syncManager;
    public FolderRepository folderRepository;
    public MediaRepository mediaRepository;
    public FileDao folderDao;
    public FileApi fileApi;
    public MediaApi mediaApi;
    public DeviceApi deviceApi;
    public UploadManager uploadManager;
    public SearchRepository searchRepository;
    public AccountManager accountManager;
    public UserApi userApi;
}
