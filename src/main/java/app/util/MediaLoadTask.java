/*
 * Groups media by folder in the background, then walks the items in order. An item whose unique id
 * keys a group is replaced by that group's media, and any other item is kept. The callback then
 * gets the output list with these appended.
 */
package app.util;

import com.skt.prod.cloud.model.MediaData;

import app.cloud.dao.MediaDao;
import e.a.a.b.a.support.ExecutableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MediaLoadTask extends ExecutableTask<Void, Void, HashMap<String, ArrayList<MediaData>>> {

	public final MediaDao loader;
	public final ArrayList filters;
	public final String column;
	public final List items;
	public final ArrayList output;
	public final MediaCallback callback;

	public MediaLoadTask(MediaDao loader, ArrayList filters, String column, List items, ArrayList output, MediaCallback callback) {
		
		this.loader = loader;
		this.filters = filters;
		this.column = column;
		this.items = items;
		this.output = output;
		this.callback = callback;
	}

	@Override
	public HashMap<String, ArrayList<MediaData>> doInBackground(final Void ... params) {
		
		return loader.groupMediaByFolder(filters, column);
	}

	@Override
	public void onPostExecute(HashMap<String, ArrayList<MediaData>> groups) {
		
		super.onPostExecute(groups);
		for (MediaData media : (List<MediaData>)items) {
			// Removing the group means a repeated id later on keeps the item itself. For items A
			// and B, with only A grouped as a1 and a2, the output gains a1, a2, B.
			ArrayList children = groups.remove(media.getUniqueId());
			if (children != null) {
				output.addAll(children);
			}
			else {
				output.add(media);
			}
		}
		callback.onMediaLoaded(output);
	}
}
