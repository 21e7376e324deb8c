package app.ui.photo.fragment;

import androidx.fragment.app.Fragment;
import app.backup.phone.ViewModelFactory;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.sync.SyncManager;

/**
 * The photo list screen; the application component injects the fields below.
 */
public class PhotoListFragment extends Fragment {
    public ViewModelFactory viewModelFactory;
    public SyncManager syncManager;
    public FileDao fileDao;
    public AppPreferences appPreferences;
}
