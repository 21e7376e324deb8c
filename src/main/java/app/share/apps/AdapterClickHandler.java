/*
 * Carries the app list adapter to each item view holder, whose click code reads it back.
 */
package app.share.apps;

public class AdapterClickHandler implements AppListDialog.AppViewHolder.AppClickListener {
	public final AppListDialog.AppListAdapter adapter;

	public AdapterClickHandler(AppListDialog.AppListAdapter appListAdapter) {
		adapter = appListAdapter;
	}
}
