/*
 * Click handler that cancels the current task of the FileDownloader singleton on any tap of its
 * view.
 */
package app.picker;

import android.view.View;

import com.skt.prod.cloud.activities.picker.GetContentPickerActivity;

import app.story.download.FileDownloader;

public class ContentPickerClickListener implements View.OnClickListener
{
    public ContentPickerClickListener( final GetContentPickerActivity activity )
    {

    }

    @Override

    public void onClick( final View view )
    {
        FileDownloader.getInstance().cancelTask();
    }
}
