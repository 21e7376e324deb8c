/*
 * Reads a music file's album, artist and title in the background, decodes a thumbnail for it, and
 * returns them together as a MediaInfo. A missing title falls back to the file name and a missing
 * artist to "unknown", while the album is passed on as read and may be null.
 */
package app.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import app.animation.BitmapData;
import app.image.loader.cache.ImageLoader;
import app.util2.CharSequenceUtil;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.FileUtils;

/**
 * Loads the metadata and a thumbnail of a music file.
 */
public class MusicMetadataTask extends CancelableTask<Void, Void, MediaInfo> {

	public String path;
	public int thumbnailSize;

	public MusicMetadataTask(String path, int thumbnailSize) {
		this.path = path;
		this.thumbnailSize = thumbnailSize;
	}

    @Override
    public MediaInfo doInBackground(Void... params) {
        if (!CharSequenceUtil.isEmpty(path)) {

            BitmapData bd = null;
            try {
                // The decode is at thumbnailSize in RGB_565; if it is interrupted, bd stays null
                // and the result has no image.
                bd = ImageLoader.decodeLocal(new MusicFile(this), thumbnailSize, Bitmap.Config.RGB_565);
            } catch (InterruptedException e) {
            }

            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            try {
                // A failure here is ignored, and the reads below still run.
                metaRetriver.setDataSource(path);
            } catch (Exception e) {
            }

            String album = metaRetriver
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = metaRetriver
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String title = metaRetriver
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            try {
                // Release comes after all three reads, because a released retriever can no longer
                // be queried.
                metaRetriver.release();
            } catch (Exception e) {
            }

            if (ValidatorUtil.isEmpty(title)) {
                title = FileUtils.getFileName(path);
            }

            if (ValidatorUtil.isEmpty(artist)) {
                artist = "unknown";
            }

            return new MediaInfo(title, artist, album, bd);
        }
        // An empty or null path gives a null result, and no decode is tried.
        return null;
    }
}
