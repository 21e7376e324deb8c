package app.di.activities;

import com.skt.prod.cloud.activities.crop.EditPhotoActivity;

/**
 * The subcomponent nested below takes the same activity type argument as this interface.
 */
public interface EditPhotoComponent extends a0.b.a<EditPhotoActivity> {

    public abstract static class EditPhotoSubcomponent extends a0.b.a.a_2<EditPhotoActivity> { }
}
