package app.di.activities;

import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;

/**
 * The subcomponent nested below takes the same activity type argument as this interface.
 */
public interface AllImageSearchKeywordComponent extends a0.b.a<AllImageSearchKeywordActivity> {

    public abstract static class AllImageSearchKeywordSubcomponent extends a0.b.a.a_2<AllImageSearchKeywordActivity> { }
}
