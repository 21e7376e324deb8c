package app.ui.main.inject;

import app.ui.photo.fragment.PhotoListFragment;
import dagger.android.AndroidInjector;

/**
 * The injector of PhotoListFragment; its Builder is what the application component keeps per
 * fragment class.
 */
public interface PhotoListFragmentSubcomponent extends AndroidInjector<PhotoListFragment> {

    abstract class Builder extends AndroidInjector.Builder<PhotoListFragment> {
    }
}
