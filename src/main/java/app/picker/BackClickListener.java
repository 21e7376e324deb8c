/*
 * Click handler that sends any tap on its view to the gallery picker's onBackPressed, so the tap
 * acts like pressing back.
 */
package app.picker;

import android.view.View;

import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;

public class BackClickListener implements View.OnClickListener
{
    public final GalleryPickerActivity activity;

    public BackClickListener( final GalleryPickerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( final View view )
    {
        activity.onBackPressed();
    }
}
