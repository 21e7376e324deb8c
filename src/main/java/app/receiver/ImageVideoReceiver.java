/*
 * Announces and listens for an in-app image or video change through BroadcastManager using one
 * private action string, so the sender and the filter use the same value. The static sender needs
 * no instance; subclasses register with createFilter and get onImageVideoChanged when that action
 * arrives.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.b.a.support.BroadcastManager;

public abstract class ImageVideoReceiver extends FilteredReceiver
{
    private static final String ACTION_IMAGE_VIDEO_CHANGED = "fennedex.intent.action.media.imagevideo.changed";
    
    public static void sendImageVideoChangedBroadcast()
    {
        BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                new Intent(ACTION_IMAGE_VIDEO_CHANGED)
        );
    }

    @Override
    public IntentFilter createFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_IMAGE_VIDEO_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Intents without an action are ignored, which also keeps the equals call below from being
        // made on null.
        if (action == null) {
            return;
        }
        if (action.equals(ACTION_IMAGE_VIDEO_CHANGED)) {
            onImageVideoChanged();
        }
    }

    /**
     * 사진이나 동영상 변경
     */
    public abstract void onImageVideoChanged();
}
