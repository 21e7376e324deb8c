package app.crop.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import app.util3.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Source of an image: a URI or a drawable resource.
 */
public final class ImageSource {

    public final Bitmap bitmap;

    // Uri source
    public final Uri uri;
    // For file URIs, whether the file has a jpeg, jpg or png extension; true otherwise
    public boolean local;

    // Resource source
    public final Integer resourceId;

    public Rect bounds;

    public int width;
    public int orientation;
    public boolean hasBounds;

    /**
     * Create an instance from a drawable resource.
     *
     * @param resId Image resource ID.
     */
    public ImageSource(int resId) {
        this.bitmap = null;
        this.uri = null;
        this.resourceId = resId;
        this.local = true;
    }

    /**
     * Create an instance from a URI. A {@code file:///} URI whose file does not exist is URL-decoded.
     *
     * @param vUri URI.
     */
    public ImageSource(Uri vUri) {
        String spec = vUri.toString();
        if (spec.startsWith(ContentResolver.SCHEME_FILE + ":///")) {
            File file = new File(spec.substring(7));
            String extension = FileUtils.getFileExtension(file.getAbsolutePath());
            local = extension != null && (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png"));
            // Decoding happens only when the raw path is missing, such as a path still holding
            // "%20". The extension check above always uses the undecoded path.
            if (! file.exists()) {
                try {
                    vUri = Uri.parse(URLDecoder.decode(spec, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {}
            }
        } else {
            // URIs that are not file URIs count as local whatever their type.
            local = true;
        }
        this.bitmap = null;
        this.uri = vUri;
        this.resourceId = null;
    }

}
