/*
 * Cancels the current FileDownloader task when the dialog is cancelled, for example by back press,
 * so dismissing the dialog also stops the download.
 */
package app.picker;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.picker.GetContentPickerActivity;

import app.story.download.FileDownloader;

public class ContentPickerCancelListener implements DialogInterface.OnCancelListener
{
    public ContentPickerCancelListener( final GetContentPickerActivity activity )
    {

    }

    @Override
    public void onCancel( final DialogInterface dialogInterface )
    {
        FileDownloader.getInstance().cancelTask();
    }
}
