/*
 * Declares the Dagger AndroidInjector for AllImageSearchKeywordActivity, with a nested abstract
 * Builder from which its subcomponent is made.
 */
package app.di.activities;

import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;

public interface AllImageSearchKeywordComponent extends dagger.android.AndroidInjector<AllImageSearchKeywordActivity> {

    public abstract static class AllImageSearchKeywordSubcomponent extends dagger.android.AndroidInjector.Builder<AllImageSearchKeywordActivity> { }
}
