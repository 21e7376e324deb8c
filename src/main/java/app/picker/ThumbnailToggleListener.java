/*
 * Switch handler that starts a prepared selection in the gallery browser view when turned on and
 * clears the selection when turned off.
 */
package app.picker;

import android.widget.CompoundButton;

import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;

public class ThumbnailToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final GalleryPickerActivity activity;

    public ThumbnailToggleListener( final GalleryPickerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged( final CompoundButton compoundButton, final boolean on )
    {
        // If the selection fragment or its browser view does not exist yet, the toggle changes
        // nothing, which avoids a null dereference.
        if( activity.selectionFragment == null ||
                activity.selectionFragment.browserView == null )
            return;

        if( on )
            activity.selectionFragment.browserView.startPreparedSelection();
        else
            activity.selectionFragment.browserView.clearSelection();

    }
}
