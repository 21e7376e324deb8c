/*
 * Implements GallerySelectionFragment.HostCallback for the gallery picker and keeps a reference to
 * the activity; it declares no methods of its own.
 */
package app.picker;

import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;

import app.picker.image.GallerySelectionFragment;

public class GalleryThumbnailCallbackAdapter implements GallerySelectionFragment.HostCallback
{
    public final GalleryPickerActivity activity;

    public GalleryThumbnailCallbackAdapter( final GalleryPickerActivity activity )
    {
        this.activity = activity;
    }
}
