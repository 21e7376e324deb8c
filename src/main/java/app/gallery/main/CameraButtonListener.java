/*
 * Handles the gallery floating camera button. It logs a "gallery.main" / "plusbt.camera" / "tap"
 * event through the app's stat API, then passes menu id 27 to the fragment.
 */
package app.gallery.main;

import android.view.View;

import app.stat.api.StatApi;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

/**
 * Gallery Main to Floating Button Camera
 */
public class CameraButtonListener implements View.OnClickListener {

    public final GalleryMainFragment host;

    public CameraButtonListener(GalleryMainFragment galleryMainFragment) {
        this.host = galleryMainFragment;
    }

    @Override
    public void onClick(View v) {
        final StatApi statApi = CloudApplication.getInstance().getStatApi();
        // The value returned by getStatName is discarded, because the event category is a fixed
        // string.
        this.host.getStatName();
        ((StatManager) statApi).logEvent("gallery.main", "plusbt.camera", "tap");
        this.host.onSelectMenuClicked(27);
    }
}
