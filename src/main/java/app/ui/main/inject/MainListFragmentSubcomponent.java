package app.ui.main.inject;

import app.ui.main.list.MainListFragment;
import dagger.android.AndroidInjector;

/**
 * The injector of MainListFragment; its Builder is what the application component keeps per
 * fragment class.
 */
public interface MainListFragmentSubcomponent extends AndroidInjector<MainListFragment> {

    abstract class Builder extends AndroidInjector.Builder<MainListFragment> {
    }
}
