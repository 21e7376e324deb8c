/*
 * A folder picker screen built on a pager of folder pages. The static launchers put the picker's
 * options into an Intent, and onCreate copies them into fields before the base class runs.
 * createFirstPage and createPage then build one fragment per folder level, choosing a regular,
 * hidden or shared-folder fragment from targetSource and the item's category. The operation-source
 * fields come from the files the caller has selected; isParentChanged uses them to flag each page
 * as selectable, and accept uses them to match blocked folders. Choosing a folder or files sets an
 * OK result with the selection stored through MediaTransferUtil temporaries, then finishes.
 */
package com.skt.prod.cloud.activities.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;
import com.skt.prod.lib.stat.StatManager;

import app.util.MediaTransferUtil;
import app.content.model.ActivityTransition;
import app.model.page.PageItem;
import app.base.activity.Titled;
import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment;
import app.picker.FileCallback;
import app.picker.FileListCallback;
import app.picker.PickerPagerListener;
import album.folder.picker.FolderPickerFragment;
import album.folder.picker.HiddenFolderPickerFragment;
import album.folder.picker.SharedFolderPickerFragment;
import album.folder.picker.SharedRootFolderPickerFragment;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileFilter;
import app.ui.dialog.CloudDialog;
import app.util2.CharSequenceUtil;
import app.util3.TaskRegistry;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilePickerActivity extends PagerFragment
		implements FileCallback, FileListCallback, FileActionListener, FileFilter {
	/**
	 * Overwritten from "extra_picker_mode". When no pageCode is given, modes 3 and 5 name pages
	 * "picker" and every other mode names them "folder.directory".
	 */
	public int pickerMode = 2;
	/**
	 * Value 2 selects hidden-folder pages; any other value takes the regular-folder path, because
	 * of the default labels in the switches below.
	 */
	public int targetSource = 1;


	public boolean showSharedFolder;


	/**
	 * Page path handed in by the caller. When it is non-empty, onCreate calls showFilter with a
	 * PickerPagerListener.
	 */
	public ArrayList<FileData> folderStack;

	// 작업 대상 폴더를 선택에서 제외하기 위한 조건
	public int operationSourceType;
	/**
	 * Folder ids of the selected items whose subType is 2, stored as a set for lookups in accept.
	 * Stays null when the extra is absent.
	 */
	public Set<Long> blockingFolderIds;
	/**
	 * Parent folder of the selection, or -1 when none was passed. It is compared with each page's
	 * folder id in isParentChanged.
	 */
	public long operationSourceParentFolderId;

	/**
	 * Stored from an ordinal extra and used by finish to play the matching exit animation.
	 */
	public ActivityTransition transitionType = ActivityTransition.BOTTOM_IN_OUT;

	/**
	 * When non-empty, replaces the mode-derived page id for every page.
	 */
	public String pageCode;

	/**
	 * Passed to every shared-folder fragment, both the shared root and its sub-folders.
	 */
	public boolean blockingOnReadOnly = true;

	/**
	 * Forwards the given pager listener to the activity.
	 * @param activity activity
	 * @param callback callback
	 */
	public static void forwardSelection(FilePickerActivity activity, PagerFragment.PagerListener callback) {
		activity.showFilter(callback);
	}

	/**
	 * return picker item type by category.
	 * @param item file data
	 * @return picker item type
	 */
	public static int getPickerItemType(FileData item) {
		// Maps a category to the type compared against operationSourceType. Category 2 gives 2,
		// category 8 gives 3 when shared and 1 otherwise, and anything else gives 1. For example,
		// a shared category-8 folder gives 3.
		switch (item.category) {
			case 2:
				return 2;
			case 8:
				return item.sharedYn ? 3 : 1;
			default:
				return 1;
		}
	}


	@Override
	public BaseFragment createFirstPage() {
		String uniqueId;
		// Same page-id rule as createFolderFragment: the explicit pageCode wins, otherwise it is
		// derived from pickerMode.
		if (CharSequenceUtil.isEmpty(pageCode)) {
			switch (pickerMode) {
				case 3:
				case 5:
					uniqueId = "picker";
					break;
				default:
					uniqueId = "folder.directory";
					break;
			}
		} else {
			uniqueId = pageCode;
		}

		// Default is listed together with case 1, so an unrecognised source opens the regular
		// root.
		switch (targetSource) {
			default:
			case 1:
				int checkFileType = 1;
				// Root id from preferences. Passing type 1 with this id marks the root not
				// selectable when the selection already sits in the regular root.
				long rootId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId();
				return FolderPickerFragment.newInstance(uniqueId, rootId, getString(R.string.common_folder), pickerMode, showSharedFolder, isParentChanged(checkFileType, rootId));
			case 2:
				// The hidden root is keyed by memberSeq, and checked with type 2 against the
				// operation source.
				long memSeq = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberSeq;
				return HiddenFolderPickerFragment.newInstance(uniqueId, memSeq, getString(R.string.common_hidden_folder), pickerMode, isParentChanged(2, memSeq));
		}
	}

	@Override
	public BaseFragment createPage(int position, Titled item) {
		// Page items are FileData objects, because openFolder only ever adds FileData.
		return createFolderFragment((FileData) item);
	}

	public BaseFragment createFolderFragment(FileData item) {
		String uniqueId;
		if (CharSequenceUtil.isEmpty(pageCode)) {
			switch (pickerMode) {
				case 3:
				case 5:
					uniqueId = "picker";
					break;
				default:
					uniqueId = "folder.directory";
					break;
			}
		} else {
			uniqueId = pageCode;
		}

		switch (targetSource) {
			default:
				long folderId = item.folderId;
				// Category-8 items use shared-folder fragments. A folder id of 0 or less means the
				// shared root, which takes no selectable flag.
				if (item.category == 8) {
					if (folderId <= 0) {
						return SharedRootFolderPickerFragment.newInstance(uniqueId, blockingOnReadOnly, pickerMode);
					}
					// False when this folder is the selection's own parent of the same type, so
					// moving into the current location is not offered.
					boolean selectable = isParentChanged(getPickerItemType(item), folderId);
					SharedFolderPickerFragment fragment = new SharedFolderPickerFragment();
					Bundle args = new Bundle();
					args.putString("arg_page_code", uniqueId);
					args.putLong("arg_folder_id", folderId);
					args.putLong("arg_share_folder_id", item.shareFolderId);
					args.putInt("arg_picker_mode", pickerMode);
					args.putString("arg_folder_name", item.fileName);
					args.putBoolean("arg_is_selectable", selectable);
					args.putBoolean("arg_blocking_on_read_only", blockingOnReadOnly);
					fragment.setArguments(args);
					return fragment;
				}
				// Sub-folders never show the shared-folder entry; only the regular root passes
				// showSharedFolder.
				return FolderPickerFragment.newInstance(uniqueId, folderId, item.fileName, pickerMode, false, isParentChanged(getPickerItemType(item), folderId));
			case 2:
				// Hidden source: every level uses the hidden fragment, whatever the item's
				// category.
				return HiddenFolderPickerFragment.newInstance(uniqueId, item.folderId, item.fileName, pickerMode, isParentChanged(getPickerItemType(item), item.folderId));
		}
	}

	/**
	 * 하위 폴더로 이동한다.
	 * @param item 이동할 폴더 정보
	 */
	public final void openFolder(FileData item) {
		// A blocked folder is not opened. Instead, a notice dialog is registered with this
		// activity's task group and shown.
		if (item.blockedYn) {
			TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
			CloudDialog dialog = CloudDialog.showTitledMessage(this, 0, R.string.folder_access_restrictions_suspension_desc);
			taskGroup.addTask(dialog);
			dialog.show();
		} else {
			super.addItem(item);
		}
	}

	@Override
	public void onFileAction(FileData item) {
		openFolder(item);
	}

	@Override
	public void onUnzipped(UnzipFileData item) {
		// UnzipFileData is passed as a FileData, so an unzipped item opens like any folder.
		openFolder(item);
	}


	@Override
	public void onFileChosen(FileData file) {
		((StatManager) CloudApplication.getInstance().getStatApi()).sendEvent(getScreenName(), "folder", "tap");
		// The stat event is sent before this check, so it fires even when no folder is chosen. A
		// null file still returns RESULT_OK, but with no data.
		if (file != null) {
			Intent data = new Intent();
			data.putExtra("extra_selected_folder_key", file);
			// The current page path travels back as a temporary key, or as null when no adapter
			// exists.
			data.putExtra("extra_folder_stack_key", MediaTransferUtil.putTemporary(pageAdapter == null ? null : pageAdapter.items));
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public void onFilesChosen(List<FileData> files) {
		// A null or empty list returns OK with no extras, so the caller must treat missing data as
		// no selection.
		if (!CollectionUtil.isEmpty(files)) {
			Intent data = new Intent();
			data.putExtra("extra_selected_files_key", MediaTransferUtil.putTemporary(files));
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}


	public final boolean isParentChanged(int targetSource, long newParentFolderId) {
		// True unless both the type and the parent match the operation source. Example: a
		// selection of type 1 under parent 100 makes folder 100 of type 1 return false. With no
		// selection both values are -1, so any non-negative folder id returns true.
		return operationSourceType != targetSource || operationSourceParentFolderId != newParentFolderId;
	}


	@Override
	public void setupActionBar(TActionBar actionBar) {
		// The action bar colour follows the source: orange for regular folders, blue-black for
		// hidden ones. The title is white in both cases.
		switch (targetSource) {
			default:
			case 1:
				actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.orange));
				break;
			case 2:
				actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.blue_black));
				break;
		}
		actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the exit half of the transition after the base finish, paired with the inAnim and
		// fadeOutAnim the launchers play on entry.
		overridePendingTransition(transitionType.fadeInAnim, transitionType.outAnim);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Extras are read before the base onCreate, so the fields already hold the launch values
		// when it runs.
		if (intent != null) {
			readIntentExtras(intent);
		}

		super.onCreate(savedInstanceState);

		// A recreated instance closes itself instead of rebuilding its pages.
		if (savedInstanceState != null) {
			finish();
		} else {
			if (!CollectionUtil.isEmpty(folderStack)) {
				showFilter(new PickerPagerListener(this));
			}
		}
	}

	public void readIntentExtras(Intent intent) {
		// Missing extras fall back to source 1 and mode 2, matching the field defaults.
		targetSource = intent.getIntExtra("extra_target_source", 1);
		pickerMode = intent.getIntExtra("extra_picker_mode", 2);
		showSharedFolder = intent.getBooleanExtra("extra_show_shared_folder", false);
		// Takes the stack stored by putTemporary under the key passed in the Intent. When it is
		// null, folderStack keeps its current value.
		@SuppressWarnings("unchecked") ArrayList<FileData> parentStack =
					(ArrayList<FileData>) MediaTransferUtil.takeTemporary(intent.getStringExtra("extra_folder_stack_key"));
		if (parentStack != null) {
			folderStack = parentStack;
		}

		// The -1 defaults mean no operation source, which turns off accept and makes
		// isParentChanged true for non-negative ids.
		operationSourceType = intent.getIntExtra("extra_operation_source_type", -1);
		operationSourceParentFolderId = intent.getLongExtra("extra_operation_source_parent_folder_id", -1);
		@SuppressWarnings("unchecked") ArrayList<Long> excluded = (ArrayList<Long>) intent.getSerializableExtra("extra_blocking_folder_ids");
		if (excluded != null) {
			blockingFolderIds = new HashSet<>(excluded);
		}

		// The extra is an ordinal index into the enum. A value outside its range would throw here.
		transitionType = ActivityTransition.values()[intent.getIntExtra("extra_activity_transition_type", ActivityTransition.BOTTOM_IN_OUT.ordinal())];

		pageCode = intent.getStringExtra("extra_page_code");
	}

	@Override
	public boolean accept(FileData data) {
		// Every condition must hold: an operation source exists, the blocking set is non-empty,
		// and the item is a subType-2 folder. Example: with source type 1 and ids {7}, a
		// category-1 subType-2 folder with id 7 returns true. A shared one of type 3 returns
		// false.
		if (operationSourceType >= 0 && !CollectionUtil.isEmpty(blockingFolderIds) && data != null && data.subType == 2) {
			boolean isSameType = operationSourceType == getPickerItemType(data);
			return isSameType && blockingFolderIds.contains(data.folderId);
		}
		return false;
	}

	/**
	 * Always opens in mode 1. Only the launchers that build their own Intent pick another mode.
	 */
	public static Intent createPickerIntent(Context context, int source, ArrayList<FileData> parentStack, ArrayList<FileData> selectedList, boolean showSharedFolder, String pageCode) {
		Intent intent = new Intent(context, FilePickerActivity.class);
		intent.putExtra("extra_target_source", source);
		intent.putExtra("extra_picker_mode", 1);

		if (parentStack != null) {
			intent.putExtra("extra_folder_stack_key", MediaTransferUtil.putTemporary(parentStack));
		}

		if (selectedList != null) {
			long parentFolderId = -1;
			int operationSourceType = -1;
			ArrayList<Long> excluded = new ArrayList<>();
			// Collects the ids of subType-2 items. The type is taken from the first file, because
			// getPickerItemType never returns a negative value. The parent is the first
			// non-negative parentFolderId found.
			for (FileData file : selectedList) {
				if (file.subType == 2) {
					excluded.add(file.folderId);
				}
				if (operationSourceType < 0) {
					operationSourceType = getPickerItemType(file);
				}
				if (parentFolderId < 0) {
					parentFolderId = file.parentFolderId;
				}
			}

			if (!CollectionUtil.isEmpty(excluded)) {
				intent.putExtra("extra_blocking_folder_ids", excluded);
			}
			// Written only when positive, so an empty selection leaves the extra absent and
			// readIntentExtras restores -1.
			if (operationSourceType > 0) {
				intent.putExtra("extra_operation_source_type", operationSourceType);
			}
			// A parent id of 0 is not written either, so it reads back as -1.
			if (parentFolderId > 0) {
				intent.putExtra("extra_operation_source_parent_folder_id", parentFolderId);
			}
		}

		intent.putExtra("extra_show_shared_folder", showSharedFolder);

		if (!CharSequenceUtil.isEmpty(pageCode)) {
			intent.putExtra("extra_page_code", pageCode);
		}

		return intent;
	}

	/**
	 * start file picker
	 *
	 * @param activity          activity
	 * @param transitionType    transition type
	 */
	public static void startPicker(Activity activity, boolean enableSharedFolder , ActivityTransition transitionType, int requestCode) {

		// Mode 2 picker for regular folders. The transition is stored as an ordinal so that finish
		// can play the matching exit.
		Intent intent = new Intent(activity, FilePickerActivity.class);
		intent.putExtra("extra_target_source", 1);
		intent.putExtra("extra_picker_mode", 2);

		intent.putExtra("extra_show_shared_folder", enableSharedFolder);
		intent.putExtra("extra_activity_transition_type", transitionType.ordinal());

		activity.startActivityForResult(intent, requestCode);

		activity.overridePendingTransition(transitionType.inAnim, transitionType.fadeOutAnim);
	}

	/**
	 * start file picker
	 *
	 * @param activity          activity
	 * @param parentStack       parent path
	 * @param excludedFileList  selected files
	 * @param showSharedFolder  show shared folder
	 * @param requestCode       request code
	 */
	public static void startPickerForResult(Activity activity, ArrayList<FileData> parentStack, ArrayList<FileData> excludedFileList, boolean showSharedFolder, int requestCode) {
		// Same as the page variant with no page code, so the page id is derived from the mode.
		startPickerForResultWithPage(activity, parentStack, excludedFileList, showSharedFolder, requestCode, null);
	}

	/**
	 * start file picker
	 *
	 * @param activity          activity
	 * @param parentStack       parent path
	 * @param excludedFileList  selected files
	 * @param showSharedFolder  show shared folder
	 * @param requestCode       request code
	 * @param pageCode          target page code
	 */
	public static void startPickerForResultWithPage(Activity activity, ArrayList<FileData> parentStack, ArrayList<FileData> excludedFileList, boolean showSharedFolder, int requestCode, String pageCode) {
		// Regular source 1. The entry animation is always BOTTOM_IN_OUT, whatever the field
		// default.
		activity.startActivityForResult(
					createPickerIntent(activity, 1, parentStack, excludedFileList, showSharedFolder, pageCode), requestCode);
		ActivityTransition transitMode = ActivityTransition.BOTTOM_IN_OUT;
		activity.overridePendingTransition(transitMode.inAnim, transitMode.fadeOutAnim);
	}

	/**
	 * start hidden folder picker
	 *
	 * @param activity         fragment
	 * @param parentStack      parent path
	 * @param excludedFileList selected files
	 * @param requestCode      request code
	 */
	public static void startMovePickerFromFragment(Fragment activity, ArrayList<FileData> parentStack, ArrayList<FileData> excludedFileList, int requestCode) {
		// Source 2 opens hidden folders, and the shared-folder entry is always off.
		activity.startActivityForResult(createPickerIntent(activity.getContext(), 2, parentStack, excludedFileList, false, null), requestCode);
		Activity parentActivity = activity.getActivity();
		// getActivity returns null for a detached fragment, in which case the entry animation is
		// skipped.
		if (parentActivity != null) {
			ActivityTransition transition = ActivityTransition.BOTTOM_IN_OUT;
			parentActivity.overridePendingTransition(transition.inAnim, transition.fadeOutAnim);
		}
	}

	/**
	 * start file picker
	 *
	 * @param activity          fragment
	 * @param parentStack       parent path
	 * @param excludedFileList  selected files
	 * @param showSharedFolder  show shared folder
	 * @param requestCode       request code
	 */
	public static void startPickerFromFragment(Fragment activity, ArrayList<FileData> parentStack, ArrayList<FileData> excludedFileList, boolean showSharedFolder, int requestCode) {
		// Delegates with a null page code.
		startPickerFromFragmentWithPage(activity, parentStack, excludedFileList, showSharedFolder, requestCode, null);
	}

	/**
	 * start file picker
	 *
	 * @param activity          fragment
	 * @param parentStack       parent path
	 * @param excludedFileList  selected files
	 * @param showSharedFolder  show shared folder
	 * @param requestCode       request code
	 * @param pageCode          target page code
	 */
	public static void startPickerFromFragmentWithPage(Fragment activity, ArrayList<FileData> parentStack, ArrayList<FileData> excludedFileList, boolean showSharedFolder, int requestCode, String pageCode) {
		// Regular source 1, started from the fragment so that the result returns to it.
		activity.startActivityForResult(
					createPickerIntent(activity.getContext(), 1, parentStack, excludedFileList, showSharedFolder, pageCode), requestCode);

		Activity parentActivity = activity.getActivity();
		if (parentActivity != null) {
			ActivityTransition transition = ActivityTransition.BOTTOM_IN_OUT;
			parentActivity.overridePendingTransition(transition.inAnim, transition.fadeOutAnim);
		}
	}

	/**
	 * start folder picker for operation folder data
	 *
	 * @param fragment  fragment
	 * @param requestCode request code
	 */
	public static void startFolderPickerFromFragment(Fragment fragment, int requestCode) {
		// Mode 4 with no stack or selection, so no operation-source or blocking extras are sent.
		Intent intent = new Intent(fragment.getContext(), FilePickerActivity.class);
		intent.putExtra("extra_target_source", 1);
		intent.putExtra("extra_picker_mode", 4);
		intent.putExtra("extra_show_shared_folder", false);

		fragment.startActivityForResult(intent, requestCode);
		Activity parentActivity = fragment.getActivity();
		if (parentActivity != null) {
			ActivityTransition transition = ActivityTransition.BOTTOM_IN_OUT;
			parentActivity.overridePendingTransition(transition.inAnim, transition.fadeOutAnim);
		}
	}
}
