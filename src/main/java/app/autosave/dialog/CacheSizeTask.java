/*
 * Works out the total on-disk size of the image caches off the UI thread and shows it on the
 * fragment. onPreExecute puts a progress message in the guide text and disables the clear button.
 * doInBackground adds the primary and secondary cache directories to the loader's disk cache.
 * onPostExecute stores the total in the fragment's cacheSize and enables the button only for a
 * non-zero total. It writes straight into the fragment's cacheGuideText and clearCacheButton, so
 * the fragment's view must already be inflated before this runs.
 */
package app.autosave.dialog;

import com.skt.prod.cloud.R;

import app.image.loader.cache.BitmapDiskLruCache;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import app.util.Utilities;
import app.util3.CancelableTask;

public class CacheSizeTask extends CancelableTask {
    public final ImageVideoDeleteFragment fragment;

    public CacheSizeTask(ImageVideoDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.fragment.cacheGuideText.setText(R.string.setting_progress_storage);
        this.fragment.clearCacheButton.setEnabled(false);
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        Long cacheSize;
        try {
            ImageCacheManager imageLoader = ImageCacheManager.getInstance();
            BitmapDiskLruCache cacheDir1 = imageLoader.getPrimaryCache();
            BitmapDiskLruCache cacheDir2 = imageLoader.getSecondaryCache();
            cacheSize = Long.valueOf((cacheDir1.getDirectorySize() + 0) + (cacheDir2.getDirectorySize() + 0));
            // The loader's disk cache is added on top of the two managed caches. For example, 4
            // MB, 1 MB and 2 MB give a total of 7 MB.
            cacheSize = Long.valueOf(cacheSize.longValue() + ImageLoader.diskCache.getDirectorySize());
        } catch (Exception e) {
            // Any failure while reading a cache gives a zero total.
            cacheSize = Long.valueOf(0L);
        }
        return cacheSize;
    }

    @Override
    public void onPostExecute(Object result) {
        Long cacheSize = (Long) result;
        super.onPostExecute(cacheSize);
        fragment.cacheSize = cacheSize;
        fragment.cacheGuideText.setText(fragment.getString(R.string.setting_cache_loading_desc_and, Utilities.formatFileSize(fragment.cacheSize)));
        // A zero total leaves the button disabled, and so does the zero returned after a failure.
        fragment.clearCacheButton.setEnabled(fragment.cacheSize > 0);
    }
}
