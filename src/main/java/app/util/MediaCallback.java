/*
 * Receives the merged media list when a load such as MediaLoadTask finishes.
 */
package app.util;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public interface MediaCallback<T extends MediaData> {

	void onMediaLoaded(ArrayList<T> entries);
}
