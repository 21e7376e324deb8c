/*
 * Declares the Dagger AndroidInjector for SearchImageListActivity, with a nested abstract Builder
 * used to create its subcomponent.
 */
package app.di.activities;

import com.skt.prod.cloud.activities.search.SearchImageListActivity;

public interface SearchImageListComponent extends dagger.android.AndroidInjector<SearchImageListActivity> {

    public abstract static class SearchImageListSubcomponent extends dagger.android.AndroidInjector.Builder<SearchImageListActivity> { }
}
