/*
 * Gathers files for the content picker while the FileDownloader runs and reports the outcome. Each
 * downloaded File is added to the shared list. On success the loading dialog is dismissed and the
 * list is delivered, while an error dismisses the dialog and reports its code. Both outcomes are
 * dropped once the activity is finishing or destroyed.
 */
package app.picker;

import com.skt.prod.cloud.activities.picker.GetContentPickerActivity;
import com.skt.prod.cloud.model.FileData;

import app.story.download.FileDownloader;

import java.io.File;
import java.util.List;

public class ContentPickerCallbackAdapter implements FileDownloader.DownloadListener
{
    public final GetContentPickerActivity activity;
    /**
     * The list is supplied by the caller, filled by onFileDownloaded and passed unchanged to
     * deliverFiles.
     */
    public final List collectedFiles;

    public ContentPickerCallbackAdapter( final GetContentPickerActivity activity, final List collectedFiles )
    {
        this.activity = activity;
        this.collectedFiles = collectedFiles;
    }

    /**
     * Nothing is collected at this stage; only finished downloads are added, in onFileDownloaded.
     */
    @Override
    public void onFileReady( final FileData fileData )
    {

    }

    @Override
    public void onFileDownloaded( final File downloadedData )
    {
        collectedFiles.add( downloadedData );
    }


    @Override
    public void onSuccess()
    {
        // Skips UI work on an activity that is finishing or destroyed.
        if( activity.isFinishingOrDestroyed() )
            return;

        activity.dismissLoadingDialog();

        GetContentPickerActivity.deliverFiles( activity, collectedFiles );
    }

    @Override
    public void onError( final int result )
    {
        if( activity.isFinishingOrDestroyed() )
            return;

        // Result 100004 returns with no action, so the loading dialog stays up and no failure is
        // reported.
        if( result == 100004 )
            return;

        activity.dismissLoadingDialog();

        GetContentPickerActivity.onDownloadFailed( activity, result );

    }
}
