package app.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.skt.prod.cloud.service.MediaObserverService;

/** Watches the files table and asks the service for a document sync (code 2). */
public class FilesObserver extends ContentObserver {
    private final MediaObserverService service;

    public FilesObserver(MediaObserverService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        MediaObserverService.requestSync(service, 2);
    }
}
