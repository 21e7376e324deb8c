/*
 * Dagger AndroidInjector for EditPhotoActivity, with a nested abstract Builder that creates the
 * subcomponent.
 */
package app.di.activities;

import com.skt.prod.cloud.activities.crop.EditPhotoActivity;

public interface EditPhotoComponent extends dagger.android.AndroidInjector<EditPhotoActivity> {

    public abstract static class EditPhotoSubcomponent extends dagger.android.AndroidInjector.Builder<EditPhotoActivity> { }
}
