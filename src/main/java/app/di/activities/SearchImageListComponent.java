package app.di.activities;

import com.skt.prod.cloud.activities.search.SearchImageListActivity;

/**
 * The subcomponent nested below takes the same activity type argument as this interface.
 */
public interface SearchImageListComponent extends a0.b.a<SearchImageListActivity> {

    public abstract static class SearchImageListSubcomponent extends a0.b.a.a_2<SearchImageListActivity> { }
}
