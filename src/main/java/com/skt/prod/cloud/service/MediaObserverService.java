/*
 * Watches the media store and files content URIs and turns changes into debounced sync jobs. The
 * observers are created and registered in onCreate and unregistered in onDestroy; onCreate also
 * requests both syncs once. scheduleSync posts a message that fires 2 seconds later on the main
 * looper. There ServiceHandler enqueues MediaSyncWorker for code 1 or DocumentSyncWorker for code
 * 2. START_STICKY asks the system to restart the service after it is killed.
 */
package com.skt.prod.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.skt.prod.cloud.workers.DocumentSyncWorker;
import com.skt.prod.cloud.workers.MediaSyncWorker;

import app.observer.FilesObserver;
import app.observer.MediaStoreObserver;

public class MediaObserverService extends Service {

    public final Handler mHandler = new ServiceHandler(Looper.getMainLooper());
    public ContentObserver mFilesObserver;
    public ContentObserver mMediaStoreObserver;

    /**
     * Static entry point for requesting a sync on a given service instance, using the same codes
     * as scheduleSync.
     */
    public static void requestSync(MediaObserverService service, int what) {
        service.scheduleSync(what);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

            mMediaStoreObserver = new MediaStoreObserver(this, new Handler(getMainLooper()));
            mFilesObserver = new FilesObserver(this, new Handler(getMainLooper()));

            // Every registration passes notifyForDescendants true, so changes under each URI also
            // reach the observers.
            getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mFilesObserver);
            getContentResolver().registerContentObserver(Uri.parse("content://media/external/object"), true, mFilesObserver);

            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaStoreObserver);
            getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mMediaStoreObserver);
            getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaStoreObserver);

            scheduleSync(1);
            scheduleSync(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

            getContentResolver().unregisterContentObserver(mFilesObserver);
            getContentResolver().unregisterContentObserver(mMediaStoreObserver);
    }

    public static class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 match the values onCreate passes to scheduleSync; any other code is
            // ignored.
            switch (msg.what) {
                case 2:
                    DocumentSyncWorker.enqueue();
                    break;

                case 1:
                    MediaSyncWorker.enqueue();
                    break;

                default:
                    break;
            }
        }
    }

    public static void start(Context context) {
        context.startService(new Intent(context, MediaObserverService.class));
    }

    /**
     * Debounces requests: a pending message with the same code is removed before a new one is
     * posted. A burst of requests less than 2 seconds apart therefore yields one enqueue, 2
     * seconds after the last. For example, calls at 0 s and 1.5 s run the worker once, at 3.5 s.
     */
    public final void scheduleSync(final int capacity) {
        if(mHandler.hasMessages(capacity)) {
            mHandler.removeMessages(capacity);
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(capacity), 2000L);
    }
}
