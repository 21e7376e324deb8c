/*
 * Click handler that, on each tap, reads the activity's selected media list and passes it straight
 * back into returnSelectedMediaList.
 */
package app.picker;

import android.view.View;

import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;

public class GalleryReloadClickListener implements View.OnClickListener
{
    public final GalleryPickerActivity activity;

    public GalleryReloadClickListener( final GalleryPickerActivity activity )
    {
        this.activity = activity;
    }


    @Override
    public void onClick( final View view )
    {
        activity.returnSelectedMediaList( activity.getSelectedMediaList() );
    }
}
