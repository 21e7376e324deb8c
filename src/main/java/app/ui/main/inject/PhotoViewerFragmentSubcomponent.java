package app.ui.main.inject;

import app.ui.photo.fragment.PhotoViewerFragment;
import dagger.android.AndroidInjector;

/**
 * The injector of PhotoViewerFragment; its Builder is what the application component keeps per
 * fragment class.
 */
public interface PhotoViewerFragmentSubcomponent extends AndroidInjector<PhotoViewerFragment> {

    abstract class Builder extends AndroidInjector.Builder<PhotoViewerFragment> {
    }
}
