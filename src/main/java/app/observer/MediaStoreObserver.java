package app.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.skt.prod.cloud.service.MediaObserverService;

/** Watches the image, video and audio tables and asks the service for a media sync (code 1). */
public class MediaStoreObserver extends ContentObserver {
    private final MediaObserverService service;

    public MediaStoreObserver(MediaObserverService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        MediaObserverService.requestSync(service, 1);
    }
}
