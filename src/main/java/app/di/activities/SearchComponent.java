/*
 * Dagger AndroidInjector for SearchActivity, with a nested abstract Builder that creates the
 * subcomponent.
 */
package app.di.activities;

import com.skt.prod.cloud.activities.search.SearchActivity;

public interface SearchComponent extends dagger.android.AndroidInjector<SearchActivity> {

    public abstract static class SearchSubcomponent extends dagger.android.AndroidInjector.Builder<SearchActivity> { }
}
