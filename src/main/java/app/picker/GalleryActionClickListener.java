/*
 * Confirm-style handler built on DebouncedClickListener: each debounced click passes the activity
 * to GalleryPickerActivity.deliverSelectedMedia to hand back the current selection.
 */
package app.picker;

import android.view.View;

import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;

import e.a.a.b.a.support.DebouncedClickListener;

public class GalleryActionClickListener extends DebouncedClickListener
{
    public final GalleryPickerActivity activity;

    public GalleryActionClickListener( final GalleryPickerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onDebouncedClick( final View v )
    {
        GalleryPickerActivity.deliverSelectedMedia( activity );
    }
}
