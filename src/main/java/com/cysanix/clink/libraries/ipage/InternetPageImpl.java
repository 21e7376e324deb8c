/*
 * Restores saved internet pages as shortcuts created through ShortcutUtil. Backup is not
 * supported: it reports ERROR_NOT_SUPPORTED and returns null. setRestoreItems URL-encodes each
 * page URL, creates a shortcut for it, reports progress per item and finishes with
 * complete(items). The stream methods store the pages as a bare JSON list using listType, and
 * readStreamItems wraps the list back into InternetPageItems.
 */
package com.cysanix.clink.libraries.ipage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.ShortcutUtil;

import java.net.URLEncoder;
import java.util.List;

public class InternetPageImpl extends BaseImpl implements IBaseComponent {
	
	public InternetPageImpl(Context context, ComponentOptions options) {
		super(context, options);
		// Gson needs this TypeToken to keep the list's element type, which erasure would drop.
		// Both stream methods use it.
		listType = new TypeToken<List<InternetPageItem>>(){}.getType();
	}
	
	/**
	 * Does nothing, so a running restore continues to the end.
	 */
	@Override
	public void canceled() {
		
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public int getBackupItemCount() {
		return 0;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener progressListener) {
		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.IPAGE, UDM.PROGRESS_TYPE.BACKUP, progressListener);

		progressNotifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		progressNotifier.complete(null);

		return null;
	}

	@Override
	public boolean isSupportedDevice() {
		return true;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener progressListener)
			throws InterruptedException {
		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.IPAGE, UDM.PROGRESS_TYPE.RESTORE, progressListener);

		int sucessCount = 0;
		try{
			// Any other ComponentItems type makes this cast throw ClassCastException, which the
			// catch below does not handle because it only catches SecurityException.
			InternetPageItems internetPageItems = (InternetPageItems) items;
			// A null or empty list ends the run with ERROR_NO_DATA and creates no shortcuts.
			if(internetPageItems.getInternetPageItems() == null || internetPageItems.getInternetPageItems().size() == 0){
				progressNotifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
				progressNotifier.complete(null);
				return;
			}

			int totalCount = internetPageItems.getInternetPageItems().size();
			/*
			 * add shortcut
			 */
			for(InternetPageItem item : internetPageItems.getInternetPageItems()) {
				// If encoding fails, including when url is null, the empty string is passed on and
				// the shortcut is still created.
				String encode = "";
				try {
					encode = URLEncoder.encode(item.url, "UTF-8");
				}
				catch(Exception e) {}
				ShortcutUtil.createShortcut(context,"3000",encode,item.title,item.icon,false);

				// Counts up from 1. For example, with 3 pages this reports 1/3, 2/3 and 3/3.
				progressNotifier.progress(++sucessCount, totalCount);
			}

			// When a non-zero percent was reached, one more call passes sucessCount twice and 100
			// as the last argument.
			if(progressNotifier.getPercent()!=0){
				progressNotifier.progress((long) sucessCount,(long) sucessCount,100);
			}

			progressNotifier.complete(items);

		}catch(SecurityException e){
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			progressNotifier.complete(null);
		}
	}

	@Override
	public ComponentItems readStreamItems(String path) {
		List<InternetPageItem> items = (List<InternetPageItem>) jsonReader("InternetPageImpl", listType, path);
		// An empty list becomes null rather than an empty wrapper.
		if(items == null || items.isEmpty())
			return null;
		InternetPageItems internetPageItems = new InternetPageItems();
		internetPageItems.setInternetPageItems(items);
		return internetPageItems;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		List<InternetPageItem> internetPageItems = null;
		// Anything that is not an InternetPageItems, including null, makes this method write a
		// null list.
		if(items != null && items instanceof InternetPageItems){
			internetPageItems = ((InternetPageItems)items).getInternetPageItems();
		}
		return jsonWriter("InternetPageImpl", internetPageItems, listType, path);
	}
}
