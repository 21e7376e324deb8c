package app.ui.main.list;

import androidx.fragment.app.Fragment;
import app.backup.phone.ViewModelFactory;

/**
 * The main list screen; the application component injects its view model factory.
 */
public class MainListFragment extends Fragment {
    public ViewModelFactory viewModelFactory;
}
