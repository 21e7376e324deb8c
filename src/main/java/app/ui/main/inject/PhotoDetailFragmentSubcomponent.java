package app.ui.main.inject;

import app.ui.photo.fragment.PhotoDetailFragment;
import dagger.android.AndroidInjector;

/**
 * The injector of PhotoDetailFragment; its Builder is what the application component keeps per
 * fragment class.
 */
public interface PhotoDetailFragmentSubcomponent extends AndroidInjector<PhotoDetailFragment> {

    abstract class Builder extends AndroidInjector.Builder<PhotoDetailFragment> {
    }
}
