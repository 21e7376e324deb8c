/*
 * Follows the same pattern as the image and video receiver but for audio: a static sender posts
 * one private action through BroadcastManager, and createFilter matches only that action.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.skt.prod.cloud.application.CloudApplication;

import album.folder.picker.FolderPickerHandler;
import e.a.a.b.a.support.BroadcastManager;

public abstract class MediaAudioReceiver extends FilteredReceiver
{
    private static final String ACTION_AUDIO_CHANGED = "fennedex.intent.action.media.audio.changed";
    
    public static void sendAudioChangedBroadcast()
    {
        BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                new Intent(ACTION_AUDIO_CHANGED)
        );
    }

    @Override
    public IntentFilter createFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AUDIO_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A null action is dropped before any comparison.
        if (action == null) {
            return;
        }
        // This works only when the instance is a FolderPickerHandler; any other subclass receiving
        // this action throws ClassCastException on the cast below.
        if (action.equals(ACTION_AUDIO_CHANGED)) {
            // 이 수신자를 구현한 FolderPickerHandler의 바깥 객체에 오디오 변경을 알린다.
            ((FolderPickerHandler) this).owner.onAudioChanged();
        }
    }
}
