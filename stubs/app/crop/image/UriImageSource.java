/*
 * Stand-in for the image source of the zoomable image view library the original viewer uses (not
 * on the class path here): names the image to show by its Uri. See SubsamplingScaleImageView in
 * stubs/com/skt/prod/cloud/activities/contentsplayer/originviewer.
 */
package app.crop.image;

import android.net.Uri;

public final class UriImageSource {
    public final Uri uri;

    public UriImageSource(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        this.uri = uri;
    }
}
