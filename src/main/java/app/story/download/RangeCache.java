/*
 * Holds the segmentation rules, which are byte-count windows each paired with a part size, both in
 * memory and in the preferences as JSON. Every read and write goes through one lock. onUpdate
 * empties the list and clears loaded, so the next lookupLength reloads the list from the stored
 * JSON.
 */
package app.story.download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cache.listener.CacheListener;
import app.di.activities.AppComponent;

import java.util.ArrayList;
import java.util.List;

public class RangeCache implements CacheListener {
  public static class SingletonHolder {
    public static final RangeCache INSTANCE = new RangeCache();
  }

  public final Object lock = new Object();
  public final ArrayList<ByteRange> ranges = new ArrayList<>();
  public boolean loaded = false;

  private RangeCache() {
  }

  @Override public void onUpdate() {
    synchronized (lock) {
      ranges.clear();
      loaded = false;
    }
  }

  public void saveRanges(List<ByteRange> ranges) {
    synchronized (lock) {
      this.ranges.clear();
      this.ranges.addAll(ranges);
      String rangesJson = new Gson().toJson(ranges);
      ((CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient()).setSegmentationRules(rangesJson);
      loaded = true;
    }
  }

  /**
   * Returns the size of the first range whose inclusive start-to-end window holds the value, and 0
   * otherwise. Example: with a single range 0..99 of size 10, 50 gives 10 and 100 gives 0.
   */
  public long lookupLength(long start) {
    synchronized (lock) {
      if (!loaded) {
        String rangesJson = ((CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient()).getSegmentationRules();
        List<ByteRange> ranges = new Gson().fromJson(rangesJson, new TypeToken<ArrayList<ByteRange>>() {
        }.getType());
        this.ranges.clear();
        this.ranges.addAll(ranges);
        loaded = true;
      }

      if (!this.ranges.isEmpty()) {
        for (ByteRange i : this.ranges) {
          if (start >= i.getStart() && start <= i.getEnd()) {
            return i.getSize();
          }
        }
        return 0;
      } else {
        return 0;
      }
    }
  }
}
