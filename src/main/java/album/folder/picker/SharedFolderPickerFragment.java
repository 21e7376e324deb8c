/*
 * Lets a user choose a shared folder or files inside one, with behavior set by the integer
 * pickerMode read from the fragment arguments. In mode 1 the confirm button returns the open
 * folder itself through FileCallback. Modes 2 and 5 collect a multi-selection and send it through
 * FileListCallback. Mode 3 uses normal selection mode, where the fragment becomes the file rows'
 * click listener and onRowSelect sends the single tapped file. FolderLoader reads cached children
 * and PagedFolderLoader fetches server pages through ShareFolderManager; both pass results to
 * applyFileList, which wraps files as rows, sets their flags for the mode and keeps the footer row
 * last. Check changes update selectedItems, the title and the action button, which
 * updateButtonStates keeps in step with the selection count.
 */
package album.folder.picker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.base.activity.page.PageFragment;
import app.cloud.filelist.footer.FolderItemViewHolder;
import app.cloud.filelist.footer.FooterPresenter;
import app.cloud.filelist.footer.GridItemViewHolder;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.selection.FileFilter;
import app.cloud.selection.ViewMode;
import app.club.ui.holder.RowViewHolder;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.fileoption.PopupMenuView;
import app.picker.FileCallback;
import app.picker.FileListCallback;
import app.recycler.decor.ListDividerDecoration;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.share.folder.holder.ShareFileBadgeHolder;
import app.share.folder.holder.ShareFileHolder;
import app.share.folder.holder.ShareFolderDateHolder;
import app.share.folder.holder.ShareRecentFolderHolder;
import app.share.folder.list.SharedFolderFileFragment;
import app.sharefolder.ShareFolderManager;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.common.CollectionUtil;
import app.common.android.res.DimenResources;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;
import e.a.a.b.a.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SharedFolderPickerFragment
extends SharedFolderFileFragment
implements RowViewHolder.RowStateListener, RowViewHolder.RowSelectListener, PageFragment {

	/**
	 * Mode code from arg_picker_mode. The modes checked are 1, 2, 3 and 5, and the value drives
	 * the action bar, row binding, enabling rules and header mode.
	 */
	public int pickerMode;
	/**
	 * Name put on the FileData returned in mode 1 when the confirm button picks the current
	 * folder.
	 */
	public String folderName;
	/**
	 * In mode 1 this alone decides whether the confirm button is enabled, whatever the selection
	 * count.
	 */
	public boolean isSelectable;
	/**
	 * Text button added in setupActionBar for modes 1 and 2. It stays null in modes 3 and 5, so
	 * updateButtonStates skips it there.
	 */
	public View actionView;
	/**
	 * Popup menu created only in mode 5. startActionTask may return null, so each use is
	 * null-checked.
	 */
	public PopupMenuView optionMenu;

	@Override
	public boolean isListHeaderEnabled() {
		return false;
	}

	@Override
	public boolean isFooterEnabled() {
		return false;
	}

	@Override
	public boolean isFloatingButtonVisible() {
		return false;
	}

	@Override
	public PageFragment.Options getPageOptions() {
		return null;
	}

	@Override
	public void onHeaderInflated(View view) {
	}

	@Override
	public void onFooterInflated(View view) {
	}

	@Override
	public void applyListInsets(Rect outRect) {
		TActionBar actionBar = getActionBarView();
		// The top inset clears the action bar plus its fake status bar height. The bottom inset
		// reserves the option view height in mode 1 and the gallery footer height otherwise.
		outRect.top = actionBar.getFakeStatusBarHeight() + actionBar.getOriginHeight();
		if (pickerMode == 1) {
			outRect.bottom = DimenResources.getPixelSize(R.dimen.common_bottom_option_view_height);
		} else {
			outRect.bottom = DimenResources.getPixelSize(R.dimen.gallery_footer_height);
		}
	}

	@Override
    public boolean isViewModeEnabled() {
        return true;
    }

	/**
	 * When true, mode 1 rows are enabled only if their sharePermission is 1.
	 */
	public boolean blockingOnReadOnly = true;

	@Override
	public void resetFloatingButton() {
		super.resetFloatingButton();
		// The create-folder option is offered only outside modes 3 and 5 and only when
		// userPermission is 1. setViewMode reruns this whenever userPermission changes.
		if (pickerMode != 3 && pickerMode != 5 &&
				(userPermission == 1)) {
			addCreateFolderOption();
		}
	}

	public final void addCreateFolderOption() {
		// Builds a popup whose one option logs the tap and opens the new-folder dialog through
		// fileActionHandler.
		PopupMenuView.Builder b = new PopupMenuView.Builder(getContext(), 2, false);
		b.addCustomOption(R.drawable.option_icon_plus_selector, R.string.folder_create_new, new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "newfolder", "tap");
				fileActionHandler.showNewFolderDialog();
			}
		});
		startActionTask(b);
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		// Each mode gets a close button that logs the tap and finishes the host. Modes 1 and 2 add
		// a confirm text button, mode 5 adds an import popup option, and mode 3 adds nothing else.
		switch (pickerMode) {
			case 1: {
				actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");
						finishHostActivity();
					}
				});
				actionBar.clearButtons();
				actionView = actionBar.addTextButtonFromResource(R.string.common_confirm_select, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "complete", "tap");
						FragmentActivity activity = getActivity();
						if (activity instanceof FileCallback) {
							// A positive folderId means a real folder is open, so it is packed
							// into a shared FileData carrying the share id, permission and name.
							// Otherwise the host is given null as the choice.
							if (folderId > 0) {
								FileData folderFile = new FileData(8);
								folderFile.shareFolderId = shareFolderId;
								folderFile.folderId = folderId;
								folderFile.fileName = folderName;
								folderFile.sharePermission = userPermission;
								folderFile.sharedYn = true;
								((FileCallback) activity).onFileChosen(folderFile);
							} else {
								((FileCallback) activity).onFileChosen(null);
							}
						}
					}
				});
				// disable select button for the moment.
				actionView.setEnabled(false);

				// Mode 1 adds the create-folder option here when userPermission is 1.
				if (userPermission == 1) {
					addCreateFolderOption();
				}
				break;
			}
			case 2: {
				actionBar.clearButtons();
				// The mode 2 confirm button sends the whole current selection. It starts disabled
				// and updateButtonStates enables it once a row is selected.
				actionView = actionBar.addTextButtonWithText(getString(R.string.phonedata_import), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if (activity instanceof FileListCallback) {
							((FileListCallback) activity).onFilesChosen(getSelectedItems());
						}
					}
				});
				// disable select button for the moment.
				actionView.setEnabled(false);
				actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");
						finishHostActivity();
					}
				});
				break;
			}
			case 3: {
				actionBar.clearButtons();
				actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");
						finishHostActivity();
					}
				});
				break;
			}
			case 5: {
				actionBar.clearButtons();
				PopupMenuView.Builder b = new PopupMenuView.Builder(getContext(), 2, false);
				// Mode 5 uses a popup option instead of a text button. SelectionConfirmListener
				// ignores taps while nothing is selected, and the items start disabled.
				b.addCustomOption(R.drawable.option_icon_download_selector, R.string.phonedata_import, new SelectionConfirmListener(this));
				optionMenu = startActionTask(b);
				if (optionMenu != null) {
					optionMenu.setItemsEnabled(false);
				}
				actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");
						finishHostActivity();
					}
				});
				break;
			}
		}
	}

	/**
	 * Runs after each check change and each load. For example, in mode 2 the confirm button is
	 * enabled with 3 selected rows and disabled with 0, while in mode 1 it follows only
	 * isSelectable.
	 */
	public final void updateButtonStates() {
		if (actionView != null) {
			if (pickerMode == 1) {
				actionView.setEnabled(isSelectable);
			} else {
				actionView.setEnabled(getSelectedCount() > 0);
			}
		}
		if (optionMenu != null) {
			optionMenu.setItemsEnabled(getSelectedCount() > 0);
		}
	}

	@Override
	public HeaderMode getHeaderMode() {
		// Only modes 3 and 5 show the action bar header.
		if (pickerMode == 3 || pickerMode == 5) {
			return HeaderMode.ACTION_BAR;
		} else {
			return HeaderMode.NONE;
		}
	}

	@Override
	public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {
		if (decoration instanceof ListDividerDecoration) {
			ListDividerDecoration dividerDecoration = (ListDividerDecoration) decoration;
			dividerDecoration.setSkippedPositions(new int[]{ -2, -1 });
		}
  }

	@Override
	public int getViewModeIcon() {
		// The icon is the opposite of the current view mode: the grid icon in list view and the
		// list icon otherwise.
		if (viewMode == ViewMode.LIST) {
			return R.drawable.icon_24_gridview_selector;
		} else {
			return R.drawable.icon_24_listview_selector;
		}
	}

	@Override
	public boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public void onFocused() {
		super.onFocused();
		// The selection title is refreshed on focus in every mode except 1.
		if (pickerMode != 1) {
			updateSelectionTitle();
		}
	}

	@Override
	public void updateSelectionTitle() {
		TActionBar actionBar = getActionBarView();
		// With no selection the title is reset; otherwise the saved title is restored before the
		// superclass update runs.
		if (getSelectedCount() == 0) {
			actionBar.resetTitle();
		} else {
			actionBar.restoreTitle();
		}
		super.updateSelectionTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Defaults apply only when a key is absent. With no arguments bundle at all, the field
			// initializers remain: pickerMode 0, folderName null, isSelectable false and
			// blockingOnReadOnly true.
			pickerMode = args.getInt("arg_picker_mode", 1);
			folderName = args.getString("arg_folder_name", "");
			isSelectable = args.getBoolean("arg_is_selectable", true);
			blockingOnReadOnly = args.getBoolean("arg_blocking_on_read_only", true);
		}
		// Mode 3 uses normal selection and modes 2 and 5 use selection mode. Every other mode
		// keeps the superclass setting.
		if (pickerMode == 3) {
			setSelectionMode(SelectionMode.NORMAL);
		} else if (pickerMode == 2 || pickerMode == 5) {
			setSelectionMode(SelectionMode.SELECTION);
		}
		// The view mode comes from the saved folder list type preference, not from the arguments.
		viewMode = ((CloudPreferenceManager) preferenceManager).getFolderListType();
	}

	@Override
	public void onDestroyView() {
		// Removed before super so the listener added in onActivityCreated never outlives the
		// view.
		attach(pageChangeListener);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers the page listener so that swiping between picker pages resets and refreshes
		// the title.
		setPagerListener(pageChangeListener);
	}

	@Override
	public void onRowSelect(Object item) {
		// Sends just the tapped file, as a one-element list, to a FileListCallback host. Any other
		// host gets nothing.
		SelectableItem<FileData> selectable = (SelectableItem<FileData>) item;
		FragmentActivity activity = getActivity();
		if (activity instanceof FileListCallback) {
			((FileListCallback) activity).onFilesChosen(Collections.singletonList(selectable.data));
		}
	}

	@Override
	public void onStateChanged(Object item, boolean selected) {
		SelectableItem<FileData> fileItem = (SelectableItem<FileData>) item;
		if (selected) {
			// A check is refused in mode 3 once one file is already selected, and in any mode once
			// the set holds 5000 files. The refused row is made visible and redrawn, and a toast
			// explains why. For example, with 4999 selected, 4999 + 1 is not above 5000, so the
			// file is added; with 5000 selected, the 5001st is refused.
			if (pickerMode == 3 && getSelectedCount() >= 1) {
				fileItem.hidden = false;
				int position = indexOfRow(fileItem);
				rowAdapter.notifyItemChanged(position);
				CloudToast.showResource(R.string.file_select_only_one_desc_and, Toast.LENGTH_SHORT);
			} else if (getSelectedCount() + 1 > 5000) {
				fileItem.hidden = false;
				int position = indexOfRow(fileItem);
				// indexOfRow can yield a negative position, so only a valid position is redrawn.
				if (position >= 0) {
					rowAdapter.notifyItemChanged(position);
				}
				CloudToast.showResource(R.string.hidden_select_5000limit_desc_and, Toast.LENGTH_SHORT);
			} else {
				((Set) selectedItems).add(fileItem.data);
			}
		} else {
			// Items are keyed by their FileData, not by the SelectableItem wrapper, matching how
			// they are added above.
			selectedItems.remove(fileItem.data);
		}
		// The title and buttons are refreshed after every change, refused checks included.
		updateSelectionTitle();
		updateButtonStates();
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // While the pager is dragging or settling, the title is reset. Once idle, only the page that
      // is current in a FilePickerActivity host refreshes its selection title, so other pages do
      // not overwrite it.
      if (state == ViewPager.SCROLL_STATE_DRAGGING ||
          state == ViewPager.SCROLL_STATE_SETTLING) {
        getActionBarView().resetTitle();
      } else {
        if (getActivity() instanceof FilePickerActivity) {
          if (((FilePickerActivity)getActivity()).getCurrentPageFragment() == SharedFolderPickerFragment.this) {
            updateSelectionTitle();
          }
        }
      }
    }
  };

	@Override
	public RefreshTask createRefreshTask() {
		return new FolderLoader(this);
	}

	@Override
	public FileLoadTask createLoadTask(int pageToLoad, long folderId) {
		return new PagedFolderLoader(this, pageToLoad, pageToLoad);
	}

	@Override
	public RowViewHolder createRowViewHolder(View view, int viewType) {
		// View types 0, 1, 3, 4 and 5 each get their own holder, with 3 being the load-more
		// footer. Any other type returns null.
		switch (viewType) {
			case 3: {
				return new FooterPresenter((ListLoadMoreFooterView) view);
			}
			case 1: {
				return new ShareFileBadgeHolder(view, false);
			}
			case 4: {
				return new ShareFolderDateHolder(view, false);
			}
			case 0: {
				return new ShareRecentFolderHolder(view, false);
			}
			case 5: {
				return new ShareFileHolder(view, false);
			}
		}
		return null;
	}

	@Override
	public void bindRow(RowViewHolder holder, SelectableItem<FileData> selectable) {
		// Types 0 and 4 hide the type badge and turn off checkbox clicks. For types 1 and 5, mode
		// 3 makes the fragment the click listener instead of binding, and every mode except 1
		// listens for check changes and applies the current selection mode.
		switch (getRowType(selectable)) {
			case 0: {
				FolderItemViewHolder itemHolder = (FolderItemViewHolder) holder;
				itemHolder.setMShowTypeBadge(false);
				itemHolder.bindRow(selectable);
				itemHolder.checkboxClickable = false;
				break;
			}
			case 4: {
				GridItemViewHolder itemHolder = (GridItemViewHolder) holder;
				itemHolder.setMShowTypeBadge(false);
				itemHolder.bindRow(selectable);
				itemHolder.checkboxClickable = false;
				break;
			}
			case 1:
			case 5: {
				FileViewHolder itemHolder = (FileViewHolder) holder;
				if (pickerMode == 3) {
					itemHolder.fileClickListener = this;
				} else {
					itemHolder.bindRow(selectable);
				}
				if (pickerMode != 1) {
					itemHolder.itemCheckedChangeListener = this;
					itemHolder.setMode(selectionMode, false);
				}
				break;
			}
		}
		// The row is attached to the holder for every type, after the type-specific setup.
		holder.setRow(selectable);
	}

	public static void setViewMode(SharedFolderPickerFragment fragment, int itemCount) {
    // Stores itemCount as the new userPermission and rebuilds the floating options only when the
    // value changes, so pages that report the same value do not rebuild them.
    if (fragment.userPermission != itemCount) {
			fragment.userPermission = itemCount;
			fragment.resetFloatingButton();
    }
	}

	public static class FolderLoader extends RefreshTask {
		public final SharedFolderPickerFragment fragment;
		public FolderLoader(SharedFolderPickerFragment fragment) {
			// The qualified super call ties the inner RefreshTask to this fragment instance.
			fragment.super();
			this.fragment = fragment;
		}
		@Override
		public ArrayList<FileData> loadCached(long folderId) {
			// Cached children come from the local database for the given folder.
			return fragment.databaseHelper.getChildrenFromPicker(8, folderId);
		}

		@Override
		public boolean isRefreshable() {
			return false;
		}

		@Override
		public void onItemsLoaded(ArrayList<FileData> files, boolean hasMore) {
			// Clears any earlier selection before the cached rows replace the list as page 0.
			fragment.selectAll(false);
			applyFileList(fragment, 0, files, hasMore);
			fragment.updateButtonStates();
		}
	}

	public static class PagedFolderLoader extends FileLoadTask {
		/**
		 * Overwritten by response.getCount() on each page, then handed to setViewMode in
		 * onPageLoaded.
		 */
		public int nextPageIndex = 2;
		public final SharedFolderPickerFragment fragment;
		/**
		 * Zero marks the first load. A failure at depth 0 takes the initial-failure path instead
		 * of a dialog.
		 */
		public final int startDepth;
		public PagedFolderLoader(SharedFolderPickerFragment fragment, int pageToLoad, int startDepth) {
			// The superclass gets -1 as its folder id, and loadCached reads fragment.folderId
			// directly.
			fragment.super(pageToLoad, -1L);
			this.fragment = fragment;
			this.startDepth = startDepth;
		}
		@Override
		public ArrayList<FileData> loadCached(long folderId) {
			return ((CloudFolderManagerImpl) fragment.folderRepository).listFiles(8, fragment.folderId);
		}

		@Override
		public List<FileData> loadPage(long folderId, int startIndex, int size) {
			long shareFolderId = fragment.shareFolderId;
			ShareFolderManager manager = (ShareFolderManager) SharedFolderFileFragment.getShareFolder(fragment);
			// the first page replaces the locally stored children of the folder
			// (getFileList clears them when its first-page flag is set, and stores the files
			// locally only when the result code is 0; they are returned either way, with the code
			// kept in resultCode)
			ShareResults.ShareOptionsResult response = manager.getFileList(shareFolderId,
					folderId, startIndex, size, SortField.NAME, SortOrder.ASC, startIndex == 0, true);
			// This count becomes the new userPermission once the page is applied.
			nextPageIndex = response.getCount();
			resultCode = response.result.code;
			recursive = response.recursive;
			return response.files;
		}

		@Override
		public void onPageLoaded(List<FileData> files, int pageToLoad, boolean hasMore) {
			// Updates userPermission before the rows are applied, so create-folder availability
			// matches the loaded page.
			setViewMode(fragment, nextPageIndex);
			applyFileList(fragment, pageToLoad, files, hasMore);
			fragment.updateButtonStates();
		}

		@Override
		public void onLoadError(int errorCode) {
			// the folder no longer exists
			if (errorCode == 51305) {
				// The not-found dialog is registered in the fragment's task group before it is
				// shown, and its callback goes through ReloadCallback.
				TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(fragment);
				CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(fragment.getActivity(), 0, R.string.folder_open_fail_not_exist_desc, new ReloadCallback(this));
				taskGroup.addTask(dialog);
				dialog.showDialog();
			} else {
				// Other errors on the first page go to onInitialLoadFailed. Later pages show the
				// load-fail dialog only when pendingFileRemoval is set.
				if (startDepth == 0) {
					fragment.onInitialLoadFailed();
				} else if (fragment.pendingFileRemoval != null) {
					fragment.showLoadFailDialog();
				}
			}
		}
	}

	public static class ReloadCallback implements ProgressCallback {

		public final PagedFolderLoader loader;
		public ReloadCallback(PagedFolderLoader loader) {
			this.loader = loader;
		}

		@Override
		public void onProgress(int status) {
			// Any reported status leaves the missing folder by running the fragment's back
			// handling.
			loader.fragment.handleBackPress();
		}
	}

	/**
	 * Builds rows for page pageToLoad. In mode 1, subType 1 files are disabled. Other files are
	 * disabled when a FileFilter host accepts them, or, with blockingOnReadOnly, when their
	 * sharePermission is not 1. In modes 2, 3 and 5 every row is enabled, and subType 1 rows start
	 * selected and visible.
	 */
	public static void applyFileList(SharedFolderPickerFragment fragment, int pageToLoad, List<FileData> files, boolean hasMore) {
		FragmentActivity activity = fragment.getActivity();
		FileFilter filter = (activity instanceof FileFilter) ? (FileFilter) activity : null;
		ArrayList<SelectableItem<FileData>> fileList = null;
		// A null or empty file list leaves fileList null.
		if (!CollectionUtil.isEmpty(files)) {
			fileList = new ArrayList<>();
			for (FileData file : files) {
				SelectableItem<FileData> fileItem = new SelectableItem<>(file);
				int access = file.subType;
				if (fragment.pickerMode == 1) {
					fileItem.selected = false;
					if (access == 1) {
						fileItem.enabled = false;
					} else {
						boolean enabled = true;
						if (filter != null) {
							enabled = !filter.accept(file);
						}
						if (fragment.blockingOnReadOnly) {
							enabled &= (file.sharePermission == 1);
						}
						fileItem.enabled = enabled;
					}
				} else if (fragment.pickerMode == 2 || fragment.pickerMode == 5 ||
						fragment.pickerMode == 3) {
					fileItem.enabled = true;
					if (access == 1) {
						fileItem.selected = true;
						fileItem.hidden = false;
					} else {
						fileItem.selected = false;
					}
				}
				fileList.add(fileItem);
			}
		}
		// Page 0 replaces all rows. It appends the footer row only when there is at least one file
		// and clears the adapter when there are none.
		if (pageToLoad == 0) {
			if (!CollectionUtil.isEmpty(fileList)) {
				fileList.add(new SelectableItem<>(new FooterData(), false));
			} else {
				fragment.rowAdapter.clearRows();
			}
			fragment.setRows(fileList, true);
		} else {
			// Later pages take off the last row (the footer added on page 0), append the new rows
			// and put that row back, so the footer stays last. The selection is then reset.
			SelectableItem<FileData> lastItem = fragment.removeRowAt(fragment.getRows().size() - 1);
			fragment.addRows(fileList);
			if (lastItem != null) {
				fragment.addRow(lastItem);
			}
			fragment.resetSelection();
		}
		// onLoadComplete runs for every page before the end flag and load state are updated.
		fragment.onLoadComplete(pageToLoad);
		if (hasMore) {
			fragment.reachedEnd = true;
			fragment.setLoadState(2);
		} else {
			fragment.reachedEnd = hasMore;
			fragment.setLoadState(1);
		}
	}

}
