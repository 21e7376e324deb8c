package app.di.activities;

import com.skt.prod.cloud.activities.search.SearchActivity;

/**
 * The subcomponent nested below takes the same activity type argument as this interface.
 */
public interface SearchComponent extends a0.b.a<SearchActivity> {

    public abstract static class SearchSubcomponent extends a0.b.a.a_2<SearchActivity> { }
}
