/*
 * A thumbnail container with click sound effects turned off.
 */
package app.gallery.thumbnail;

import android.content.Context;

public class SilentCellView extends ThumbnailContainer {
    public SilentCellView(Context context) {
        super(context);
        setSoundEffectsEnabled(false);
    }
}
