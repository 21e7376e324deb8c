/*
 * Base list fragment for picking files that keeps the chosen items in an insertion-ordered set and
 * shows its size in the action bar title, the select-all box and the save button. Row checkbox
 * callbacks and the select-all box both edit selectedItems and then call updateSelectionBar. After
 * a reload, onPendingLoad rebuilds the set by matching full paths against the new rows. A bottom
 * popup shows the current folder, which is the last entry the host activity supplies; it lets the
 * user pick another folder through an activity result and hands the selection to the host on save.
 * A pager listener clears the title while pages swipe and restores the count once the pager
 * settles on this page.
 */
package app.picker.image;

import androidx.fragment.app.FragmentActivity;
import app.common.CollectionUtil;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.PagerFragment;
import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.fastscroll.sizing.ListLayoutMeasurer;
import app.pager.LoadingOverlayLayout;
import app.recycler.decor.AbstractDividerDecoration;
import app.recycler.decor.ListDividerDecoration;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.RowListFragment;
import app.ui.base.list.RecyclerListFragment.LoadState;
import app.util.MediaTransferUtil;
import app.util.StatusBarColorHelper;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.NestedRecyclerView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.fastscroller.RecyclerViewVerticalFastScroller;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.BaseFileData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseFilePickerFragment<T extends BaseFileData> extends RowListFragment implements RowViewHolder.RowStateListener {

	/**
	 * Iteration order is insertion order, and saveSelection keeps that order when it copies the
	 * set; a repeated add of an equal item does not raise the count.
	 */
	public final Set<T> selectedItems = new LinkedHashSet<>();

	/**
	 * Wrapper returned from onCreateView; it starts out showing its loading overlay.
	 */
	public LoadingOverlayLayout containerView;

	/**
	 * Set in setupActionBar and null before that, which is why updateSelectionBar checks it.
	 */
	public CloudCheckBox selectAllBox;
	/**
	 * Enabled only while the count passed to updateSelectionBar is above zero.
	 */
	public View saveButton;
	/**
	 * Set in onViewCreated; showFolderName dereferences it, so it must not be called before the
	 * view exists.
	 */
	public TextView folderNameView;
	/**
	 * Also returned as the size calculator that the fast scroller measures with.
	 */
	public ListDividerDecoration dividerDecoration;

	@Override
	public int getLayoutRes(int viewType) {
		// View type 1 is the footer row, which is the row whose data is null (see getRowType);
		// every other row uses the list item layout.
		return viewType == 1 ? R.layout.view_gallery_footer : R.layout.view_audio_file_picker_list_item;
	}

	/**
	 * Registered in onActivityCreated. While the pager drags or settles after some horizontal
	 * movement, it clears the selection title; once the pager goes idle and this fragment is the
	 * current page, it shows the real count again.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Largest offset reported since the last reset; a dragging or settling state that finds it
		// above zero clears the title and resets it to zero.
		public int maxOffsetPixels;

		@Override
		public void onPageScrollStateChanged(int state) {
			// ViewPager states 1 and 2 are dragging and settling; every other state is handled as
			// idle.
			if (state == 1 || state == 2) {
				if (maxOffsetPixels > 0) {
					// A count of 0 makes updateSelectionBar reset the title and disable save, so
					// no count shows mid-swipe.
					refreshSelectionBar(BaseFilePickerFragment.this, 0);
					maxOffsetPixels = 0;
				}
			} else {
				FragmentActivity activity = getActivity();
				if (activity instanceof PagerFragment) {
					PagerFragment pagerFragment = (PagerFragment) activity;
					BaseFragment currentPage = pagerFragment.getCurrentPageFragment();
					// Only the page the pager now shows restores its count, so a neighbouring
					// picker page does not overwrite the shared title.
					if (currentPage == BaseFilePickerFragment.this) {
						updateSelectionBar(selectedCountOf(BaseFilePickerFragment.this));
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (positionOffsetPixels > maxOffsetPixels) {
				maxOffsetPixels = positionOffsetPixels;
			}
		}

		@Override
		public void onPageSelected(int position) {}
	};


	/**
	 * Static pass-throughs that the anonymous listeners call; each one forwards to the matching
	 * instance method.
	 */
	public static int selectedCountOf(BaseFilePickerFragment fragment) {
		return fragment.getSelectedCount();
	}

	public static void refreshSelectionBar(BaseFilePickerFragment fragment, int fileTotalCount) {
		fragment.updateSelectionBar(fileTotalCount);
	}

	public static void refreshSelectionUi(BaseFilePickerFragment fragment) {
		fragment.resetSelection();
	}

	/**
	 * Does nothing unless the host activity implements SelectionSaveListener. Each selected item
	 * is cast to AlbumData and only its cover media is passed on, so albums without a cover are
	 * left out and the list can be shorter than the selection. It is empty when nothing is
	 * selected, and the folder may be null.
	 */
	public static void saveSelection(BaseFilePickerFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if (activity instanceof SelectionSaveListener) {
			SelectionSaveListener listener = (SelectionSaveListener) activity;
			FileData currentFolder = fragment.getCurrentFolder();
			ArrayList<BaseFileData> selectedFiles = new ArrayList<>(fragment.selectedItems);
			ArrayList<MediaData> selectedMediaList = new ArrayList<>();
			if (!(CollectionUtil.isEmpty(selectedFiles))) {
				for (BaseFileData selectedFile : selectedFiles) {
					AlbumData albumData = (AlbumData) selectedFile;
					MediaData coverMediaData = albumData.coverMedia;
					if (null != coverMediaData) {
						selectedMediaList.add(coverMediaData);
					}
				}
			}
			listener.onSelectionSaved(currentFolder, selectedMediaList);
		}
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.animateTo(ContextCompat.getColor(requireContext(), R.color.orange));
		actionBar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.white));

		StatusBarColorHelper.getInstance().restoreWindowColor(getActivity());

		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar is updated from the current count before the activity's back handling
				// runs; a detached fragment stops after the update.
				refreshSelectionBar(BaseFilePickerFragment.this, selectedCountOf(BaseFilePickerFragment.this));
				FragmentActivity activity = getActivity();
				if (null != activity) {
					activity.onBackPressed();
				}
			}
		});

		actionBar.clearButtons();

		// Checking adds every row that has data, skipping the null-data footer, and sets hidden on
		// it. Unchecking empties the whole set and clears hidden on data rows. onPendingLoad sets
		// hidden on selected rows the same way.
		selectAllBox = getActionBarView().addTextCheckButtonFromResource(R.string.common_all, new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				List<SelectableItem<T>> rows = getRows();
				if (null != rows) {
					if (isChecked) {
						for (SelectableItem row : rows) {
							Object data = row.data;
							if (null != data) {
								selectedItems.add((T) data);
								row.hidden = true;
							}
						}
					} else {
						// Clears the whole set, so selections that are not among the current rows
						// are dropped too.
						selectedItems.clear();
						for (SelectableItem row : rows) {
							Object data = row.data;
							if (null != data) {
								row.hidden = false;
							}
						}
					}
					// The rows are refreshed first and the bar second, so both reflect the same
					// set.
					refreshSelectionUi(BaseFilePickerFragment.this);
					refreshSelectionBar(BaseFilePickerFragment.this, getSelectedCount());
				}
			}
		}).third;
	}

	@Override
	public void onStateChanged(Object row, boolean checked) {
		// A row holder calls this when its box toggles. The set ignores a repeated add and the
		// removal of an absent item, so the count stays exact.
		SelectableItem<T> item = (SelectableItem<T>) row;
		if (checked) {
			selectedItems.add(item.data);
		} else {
			selectedItems.remove(item.data);
		}
		refreshSelectionBar(BaseFilePickerFragment.this, getSelectedCount());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Paired with the removal in onDestroyView(). Both must use this same instance.
		setPagerListener(pageChangeListener);

		// onViewCreated has already set folderNameView by the time onActivityCreated runs.
		showFolderName(getCurrentFolder());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1006 is the request code that the popup's change button passes to
		// startPickerFromFragment. The chosen folder stack travels as a key into
		// MediaTransferUtil's temporary store, not in the intent. A null intent or a missing entry
		// skips the hand-off, but the folder label is still refreshed.
		if (requestCode == 1006) {
			if (null != data) {
				final String folderStackKey = data.getStringExtra("extra_folder_stack_key");
				final ArrayList<FileData> folderStack = (ArrayList<FileData>) MediaTransferUtil.takeTemporary(folderStackKey);
				if (null != folderStack) {
					FragmentActivity activity = getActivity();
					if (activity instanceof FileConsumer) {
						FileConsumer consumer = (FileConsumer) activity;
						consumer.process(folderStack);
					}
				}
			}
			showFolderName(getCurrentFolder());
		}
	}

	@Override
	public void onDestroyView() {
		attach(pageChangeListener);
		super.onDestroyView();
	}

	@Override
	public void setupRecyclerView(RecyclerView recyclerView) {
		Context context = recyclerView.getContext();
		recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_1));

		// divider decoration
		dividerDecoration = new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[] {-2, -1});
		recyclerView.addItemDecoration(dividerDecoration);

		Resources resources = getResources();
		int paddingBottom = resources.getDimensionPixelSize(R.dimen.base_media_file_picker_recycler_view_padding_bottom);
		// On the selected page the top padding is the action bar's original height plus the fake
		// status bar height, e.g. 56 + 24 = 80 px. Other pages get only the bottom padding.
		if (isSelectedPage()) {
			TActionBar actionBarView = getActionBarView();
			int actionBarHeight = actionBarView.getOriginHeight();
			int statusBarHeight = actionBarView.getFakeStatusBarHeight();
			recyclerView.setPadding(0, actionBarHeight + statusBarHeight, 0, paddingBottom);
		} else {
			recyclerView.setPadding(0, 0, 0, paddingBottom);
		}

		// The fast scroller is attached only when the list is a NestedRecyclerView, which measures
		// its scroll range from the divider decoration and the row count.
		View fastScrollLayout = inflateItemView(R.layout.view_file_list_fast_scroller);
		RecyclerViewVerticalFastScroller fastScroller = (RecyclerViewVerticalFastScroller) fastScrollLayout.findViewById(R.id.vfs_view_file_list_fast_scroller);
		if (recyclerView instanceof NestedRecyclerView) {
			NestedRecyclerView nestedRecyclerView = (NestedRecyclerView) recyclerView;
			nestedRecyclerView.setScrollSizeProvider(new ListLayoutMeasurer() {

				@Override
				public AbstractDividerDecoration getSizeCalculator() {
					return dividerDecoration;
				}

				@Override
				public int getItemCount() {
					// The count includes the footer row.
					return CollectionUtil.size(getRows());
				}
			});

			fastScroller.setRecyclerView(nestedRecyclerView);
			// Copies the list's top and bottom padding set above, so the scroller track spans the
			// same area as the rows.
			fastScroller.setInternalPadding(0, recyclerView.getPaddingTop(), 0, recyclerView.getPaddingBottom());
		}
	}

	@Override
	public boolean shouldCaptureLoad() {
		return true;
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		requireContext();
		// Orientation 1 is vertical and the layout is not reversed.
		return new LinearLayoutManager(requireContext(), 1, false);
	}

	@Override
	public LoadState createLoadState() {
		// With nothing selected no state is captured. Otherwise a loading state is returned, and
		// onPendingLoad checks it before re-matching the selection against the reloaded rows.
		if (CollectionUtil.isEmpty(selectedItems)) {
			return null;
		}
		return new LoadState(true);
	}

	/**
	 * A null-data row is the footer, type 1, the same result that getRowType gives.
	 */
	public int getRowViewType(SelectableItem<T> row) {
		if (row.data == null) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getRowType(Object row) {
		return ((SelectableItem) row).data == null ? 1 : 0;
	}

	@Override
	public int getHeaderLayoutRes() {
		// Layout id 0 means no header or footer layout; the footer here is a null-data row.
		return 0;
	}

	@Override
	public int getFooterLayoutRes() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base root is wrapped in a loading overlay that starts visible and is clickable, so
		// touches stop at the wrapper. The wrapper becomes the fragment view.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		containerView = LoadingOverlayLayout.wrap(rootView);
		containerView.setClickable(true);
		containerView.showLoading(true);
		return containerView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FrameLayout contentFrame = this.contentFrame;
		// The popup is added last to the base content frame, on top of the list and pinned to the
		// bottom.
		View savePopupLayoutView = LayoutInflater.from(requireContext()).inflate(R.layout.view_picker_folder_selection_popup, contentFrame, false);
		folderNameView = (TextView) savePopupLayoutView.findViewById(R.id.tv_view_picker_folder_selection_popup_position);
		savePopupLayoutView.findViewById(R.id.tv_view_picker_folder_selection_popup_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the folder picker with request code 1006, which onActivityResult handles.
				FilePickerActivity.startPickerFromFragment(BaseFilePickerFragment.this, null, null, true, 1006);
			}
		});
		saveButton = savePopupLayoutView.findViewById(R.id.tv_view_picker_folder_selection_popup_save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSelection(BaseFilePickerFragment.this);
			}
		});

		FrameLayout.LayoutParams savePopupLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		savePopupLayoutParams.gravity = Gravity.BOTTOM;
		contentFrame.addView(savePopupLayoutView, savePopupLayoutParams);
	}

	public final void showFolderName(FileData folderData) {
		// A null folder shows the generic folder label.
		if (null == folderData) {
			folderNameView.setText(getString(R.string.common_folder));
		} else {
			folderNameView.setText(folderData.fileName);
		}
	}

	/**
	 * The host's selected files act as a folder stack, and the last entry is the current folder:
	 * for root, Photos, Trip the result is Trip. Returns null when the host is not a FileSupplier
	 * or the list is empty; the entry is cast to FileData.
	 */
	public final FileData getCurrentFolder() {
		FileData currentFolder = null;
		FragmentActivity activity = getActivity();
		if (activity instanceof FileSupplier) {
			List selectedFiles = ((FileSupplier) activity).getSelectedFiles();
			if (!CollectionUtil.isEmpty(selectedFiles)) {
				currentFolder = (FileData) selectedFiles.get(selectedFiles.size() - 1);
			}
		}
		return currentFolder;
	}

	@Override
	public void onPendingLoad(LoadState state) {
		// Only a loading state triggers the rebuild; other states leave the selection as it is.
		if (!state.isLoading) {
			return;
		}

		// Reloaded rows hold new objects, so the old selection is matched by full path. Example:
		// with a.jpg and b.jpg selected and a reload that lists only b.jpg, the set ends up
		// holding b.jpg's new row data and the count is 1.
		List<T> oldSelectedFiles = new ArrayList<>(selectedItems);
		selectedItems.clear();

		List<SelectableItem<T>> rows = getRows();
		if (!CollectionUtil.isEmpty(rows)) {
			Map<String, SelectableItem<T>> itemMap = new HashMap<>();
			for (SelectableItem<T> row : rows) {
				BaseFileData data = row.data;
				if (data != null) {
					// If two rows share a path, the later row wins.
					itemMap.put(data.getFullPath(), row);
				}
			}

			for (T file : oldSelectedFiles) {
				SelectableItem<T> item = itemMap.get(file.getFullPath());
				if (null != item) {
					item.hidden = true;
					// The row's own data object is stored, not the old one, so later removals from
					// onStateChanged match it.
					selectedItems.add(item.data);
				}
			}

		}

		// Runs even when the rows are empty, so a cleared selection also resets the bar.
		refreshSelectionBar(BaseFilePickerFragment.this, getSelectedCount());
	}

	/**
	 * Does nothing without an action bar. A count above zero shows the formatted title, enables
	 * save and checks select-all only when every data row is selected. A count of zero or less
	 * resets the title, disables save and unchecks select-all.
	 */
	public final void updateSelectionBar(int selectCount) {
		TActionBar actionBar = getActionBarView();
		if (null == actionBar) {
			return;
		}

		if (selectCount > 0) {
			actionBar.restoreTitle();
			actionBar.setTitleText(String.format(getString(R.string.common_select_count_format_and),selectCount));

			if (null != saveButton) {
				saveButton.setEnabled(true);
			}

			if (null != selectAllBox) {
				List<SelectableItem<T>> rows = getRows();
				boolean contains = false;
				if (!CollectionUtil.isEmpty(rows)) {
					int selectedCount = getSelectedCount();
					// the last row is the footer
					int rowCount = rows.size() - 1;
					// Example: 10 rows including the footer gives 9 data rows, so the box is
					// checked only when 9 items are selected. A list holding only the footer never
					// checks it.
					contains = rowCount > 0 && rowCount == selectedCount;
				}

				selectAllBox.setCheckedProgrammatically(contains);
			}
		} else {
			actionBar.resetTitle();

			if (null != saveButton) {
				saveButton.setEnabled(false);
			}

			if (null != selectAllBox) {
				selectAllBox.setCheckedProgrammatically(false);
			}
		}
	}

	public final int getSelectedCount() {
		return selectedItems.size();
	}
}
