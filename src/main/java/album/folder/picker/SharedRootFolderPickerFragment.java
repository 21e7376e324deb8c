/*
 * Lists shared root folders as selectable rows in a picker. While blockingOnReadOnly is on, a
 * folder is enabled only when its share permission is 1. FolderLoader reads the cached database
 * list as page 0, and FolderPageLoader fetches start/count slices from the share-folder manager.
 * Both hand their results to applyLoadedFolders, which rebuilds the rows on page 0 or appends new
 * rows ahead of the existing last row on later pages. Arguments written by newInstance are read
 * back in onCreate and decide the header mode and row enabling.
 */
package album.folder.picker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.sharefolder.ShareFolderManager;
import app.share.api.ShareResults;
import app.base.activity.SelectableItem;
import app.ui.base.list.BaseFragment;
import app.club.ui.holder.RowViewHolder;
import app.cloud.selection.ViewMode;
import app.cloud.filelist.footer.FooterPresenter;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.browse.main.FileListFragment;
import app.share.folder.holder.ShareFolderBadgeHolder;
import app.share.folder.holder.ShareFolderHolder;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.common.android.res.DimenResources;

import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SharedRootFolderPickerFragment extends FileListFragment {
	/**
	 * When true, only folders whose sharePermission equals 1 are enabled, otherwise every row is
	 * enabled; it stays true when no arguments are set.
	 */
	public boolean blockingOnReadOnly = true;
	/**
	 * Read from the arguments with a default of 1; only values 3 and 5 give the action bar header.
	 */
	public int pickerMode;

	public SharedRootFolderPickerFragment() {
	}

	@Override
	public RefreshTask createRefreshTask() {
		return new FolderLoader();
	}

	@Override
	public HeaderMode getHeaderMode() {
		return pickerMode != 3 && pickerMode != 5 ? HeaderMode.NONE : HeaderMode.ACTION_BAR;
	}

	@Override
	public int getViewModeIcon() {
		// The icon is the opposite of the current mode: LIST shows the grid icon, and any other
		// mode shows the list icon.
		return viewMode == ViewMode.LIST ? R.drawable.icon_24_gridview_selector : R.drawable.icon_24_listview_selector;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args;
		// Without arguments the field defaults stay in place: blocking on and picker mode 1.
		if ((args = getArguments()) != null) {
			blockingOnReadOnly = args.getBoolean("arg_blocking_on_read_only", true);
			pickerMode = args.getInt("arg_picker_mode", 1);
		}
		// View mode always comes from the saved folder list preference, never from the arguments.
		viewMode = ((CloudPreferenceManager) preferenceManager).getFolderListType();
	}

	@Override
	public void onFooterInflated(View view) {
		((TextView) view.findViewById(R.id.tv_view_file_error_title)).setText(R.string.common_list_fail_desc);
	}

	/**
	 * Stores the page code, read-only blocking flag and picker mode under the same keys onCreate
	 * reads back.
	 */
	public static SharedRootFolderPickerFragment newInstance(String pageCode, boolean blockingOnReadOnly, int pickerMode) {
		Bundle args;
		(args = new Bundle()).putString("arg_page_code", pageCode);
		args.putBoolean("arg_blocking_on_read_only", blockingOnReadOnly);
		args.putInt("arg_picker_mode", pickerMode);
		SharedRootFolderPickerFragment fragment;
		(fragment = new SharedRootFolderPickerFragment()).setArguments(args);
		return fragment;
	}

	public final void applyLoadedFolders(int page, List<FileData> folders, boolean reachedEnd) {
		// items stays null when folders is empty, so no rows are built for that page.
		ArrayList items = null;
		if (!CollectionUtil.isEmpty(folders)) {
			items = new ArrayList();

			for (FileData folder : folders) {
				SelectableItem item = new SelectableItem<>(folder);
				item.selected = false;
				// read-only shared folders can't be picked while blocking is on
				if (blockingOnReadOnly) {
					item.enabled = folder.sharePermission == 1;
				} else {
					item.enabled = true;
				}
				items.add(item);
			}
		}

		// Page 0 replaces all rows: a non-empty result gets a trailing FooterData row, and an
		// empty one shows the overlay instead.
		if (page == 0) {
			if (!CollectionUtil.isEmpty(items)) {
				items.add(new SelectableItem(new FooterData(), false));
			} else {
				overlayController.show();
			}

			setRows(items, true);
		} else {
			// keep the footer row at the end of the list
			SelectableItem<FileData> lastRow = (SelectableItem) removeRowAt(getRows().size() - 1);
			// Example: rows [A, B, footer] with new rows [C] become [A, B, C, footer].
			addRows(items);
			if (lastRow != null) {
				addRow(lastRow);
			}

			// Selection is reset after every appended page.
			resetSelection();
		}

		onLoadComplete(page);
		// Load state becomes 2 once the end is reached and 1 otherwise; both branches leave the
		// field equal to the argument.
		if (reachedEnd) {
			this.reachedEnd = true;
			setLoadState(2);
		} else {
			this.reachedEnd = reachedEnd;
			setLoadState(1);
		}

	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		// The close button logs a close tap under this screen's stat name before finishing the
		// host activity.
		actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
						getStatName(), "close", "tap");
				finishHostActivity();
			}
		});
		actionBar.clearButtons();
		refreshActionBar();
	}

	@Override
	public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {
		// Only a divider decoration is changed, skipping positions -2 and -1; other decoration
		// types are left as they are.
		if (decoration instanceof ListDividerDecoration) {
			((ListDividerDecoration) decoration).setSkippedPositions(new int[]{-2, -1});
		}

	}

	@Override
	public RowViewHolder createRowViewHolder(View view, int viewType) {
		// View types 0 and 4 build folder holders, 3 wraps the view as a load-more footer, and any
		// other type yields a null holder.
		switch (viewType) {
			case 0:
				return new ShareFolderHolder(view, false);
			case 3:
				return new FooterPresenter((ListLoadMoreFooterView) view);
			case 4:
				return new ShareFolderBadgeHolder(view, false);
			default:
				return null;
		}

	}

	@Override
	public void bindRow(RowViewHolder holder, SelectableItem<FileData> item) {
		int rowType = getRowType(
				item);
		// Folder rows bind through FileViewHolder, type 3 uses the parent's binding, and every
		// type then gets setRow.
		if (rowType != 0 && rowType != 4) {
			if (rowType == 3) {
				super.bindRow(holder, item);
			}

		} else {
			((FileViewHolder) holder).bindRow(item);
		}

		holder.setRow(item);
	}

	@Override
	public FileLoadTask createLoadTask(int page, long id) {
		// The page number is passed both as the page and as loadMode, so a failed page 0 shows the
		// error view; the id argument is not used.
		return new FolderPageLoader(page, page);
	}

	@Override
	public void applyListInsets(Rect insets) {
		TActionBar actionBar = getActionBarView();
		// Top inset is the action bar height plus its fake status bar height, and the bottom inset
		// reserves the gallery footer dimension.
		insets.top = actionBar.getOriginHeight() + actionBar.getFakeStatusBarHeight();

		insets.bottom = DimenResources.getPixelSize(R.dimen.gallery_footer_height);
	}

	@Override
	public void onHeaderInflated(View view) {
		((TextView) view.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.share_folder_shared_not_exist_desc);
		((ImageView) view.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
	}

	@Override
	public boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public BaseFragment.BackHandler getHeaderInfo() {
		return null;
	}

	@Override
	public boolean isFooterEnabled() {
		return false;
	}

	@Override
	public boolean isListHeaderEnabled() {
		return false;
	}

	@Override
	public boolean isViewModeEnabled() {
		return true;
	}

	@Override
	public boolean isFloatingButtonVisible() {
		return false;
	}

	/**
	 * Reads shared root folders from the local database and applies them as page 0 after preparing
	 * the cached list.
	 */
	public class FolderLoader extends FileListFragment.RefreshTask {
		public FolderLoader() {
			super();
		}

		@Override
		public ArrayList<FileData> loadCached(long id) {
			return databaseHelper.getSharedRootFolders();
		}

		@Override
		public void onItemsLoaded(ArrayList<FileData> folders, boolean reachedEnd) {
			prepareCachedList();
			applyLoadedFolders(0, folders, reachedEnd);
		}

		@Override
		public boolean isRefreshable() {
			return false;
		}
	}

	/**
	 * Fetches shared root folders from the share-folder manager with caching off; loadMode decides
	 * how a failure is shown.
	 */
	public class FolderPageLoader extends FileLoadTask {
		private final int loadMode;

		public FolderPageLoader(int page, int loadMode) {
			super(page, -1L);
			this.loadMode = loadMode;
		}

		@Override
		public ArrayList<FileData> loadCached(long id) {
			return databaseHelper.getSharedRootFolders();
		}

		@Override
		public List<FileData> loadPage(long id, int start, int count) {
			// The third argument is true only for the first slice (start 0); the result code and
			// recursive flag are stored in inherited fields.
			ShareResults.FileFlagResult result = ((ShareFolderManager) shareFolder).refreshList(start, count, start == 0, true);
			resultCode = result.result.code;
			recursive = result.getRecursive();
			return result.getFiles();
		}

		@Override
		public void onPageLoaded(List<FileData> folders, int page, boolean reachedEnd) {
			applyLoadedFolders(page, folders, reachedEnd);
		}

		@Override
		public boolean isCacheable() {
			return false;
		}

		@Override
		public void onLoadError(int errorCode) {
			// the folder no longer exists
			if (errorCode == 51305) {
				// The dialog joins this fragment's task group before it is shown, and its callback
				// leaves the picker through handleBackPress.
				TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(SharedRootFolderPickerFragment.this);
				CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(SharedRootFolderPickerFragment.this.getActivity(), 0, R.string.folder_open_fail_not_exist_desc, new RetryListener());
				taskGroup.addTask(dialog);
				dialog.showDialog();
			} else if (loadMode == 0) {
				SharedRootFolderPickerFragment.this.showErrorView();
			} else if (pendingFileRemoval != null) {
				SharedRootFolderPickerFragment.this.showLoadFailDialog();
			}

		}

		/**
		 * Ignores which value is reported: any progress event triggers a back press on the
		 * fragment.
		 */
		public class RetryListener implements ProgressCallback {
			public RetryListener() {
			}

			@Override
			public void onProgress(int which) {
				SharedRootFolderPickerFragment.this.handleBackPress();
			}
		}
	}
}
