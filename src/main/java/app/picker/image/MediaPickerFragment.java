/*
 * Base for media picker pages that host a TorvoTroView grid in selector mode plus a bottom popup
 * showing the current folder, a change-folder button and a save button. Selection changes,
 * TorvoTro page changes, resumes and pager scroll-state changes all funnel into
 * updateSelectionState. That method rewrites the action bar title and enables or disables the
 * save, change-folder and select-all controls from the selected and total media counts. Subclasses
 * receive the view through setBrowserView, and through onSelectionConfirmed they receive the final
 * choice together with the last file the host reports as selected.
 */
package app.picker.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.startup.BaseCloudApplication;
import app.util.MediaTransferUtil;
import app.util.StatusBarColorHelper;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.receiver.ImageVideoReceiver;
import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.media.cache.TorvoTroMode;
import app.calendar.grid.WeekGridPreset;
import app.torvotro.listener.DoneListener;
import app.torvotro.listener.PageChangeListener;
import e.a.a.b.a.support.BroadcastManager;
import app.base.AppContext;
import cloud.app.lib.data.tuple.Triple;

import app.common.CollectionUtil;

import java.util.ArrayList;

public abstract class MediaPickerFragment extends BaseFragment {
	/**
	 * Registered in onCreateView and unregistered in onDestroyView; on each media change it hides
	 * progress and reloads the media count.
	 */
	public ImageVideoReceiver mediaSelectionListener;
	/**
	 * Created in onCreateView; onResume, onFocused and onUnfocused use it without a null check, so
	 * they must run after the view exists.
	 */
	public TorvoTroView torvoTro;
	/**
	 * Built in onCreate and passed to the TorvoTroView constructor, so onCreate has to run before
	 * onCreateView.
	 */
	public MediaDao browserSource;
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// pager is idle: refresh only when this page is the one showing
			if (state != 1 && state != 2) {
				androidx.fragment.app.FragmentActivity activity;
				// Only a PagerFragment host can report the current page; with any other host an
				// idle pager changes nothing.
				if ((activity = getActivity()) instanceof PagerFragment) {
					BaseFragment currentPage;
					if ((currentPage = ((PagerFragment) activity).getCurrentPageFragment()) == MediaPickerFragment.this) {
						updateSelectionState(torvoTro.getSelectedMediaList());
					}
				}

			} else {
				// While the pager is dragging or settling (states 1 and 2), the display is reset
				// to no selection.
				updateSelectionState(null);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	};
	public TextView positionText;
	public View changeFolderButton;
	public View saveButton;
	/**
	 * These three are filled from the action bar's text check button in setupActionBar and stay
	 * null until then, hence the null checks in updateSelectionState.
	 */
	public View selectAllContainer;
	public TextView selectAllLabel;
	public CloudCheckBox selectAllCheckBox;

	public MediaPickerFragment() {
	}

	@Override
	public void onDestroyView() {
		if (torvoTro != null) {
			torvoTro.release();
		}

		BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(mediaSelectionListener);
		attach(pageChangeListener);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title and button states are recomputed on every resume from the view's current
		// selection.
		this.torvoTro.refreshSlots();
		this.updateSelectionState(this.torvoTro.getSelectedMediaList());
	}

	@Override
	public void onStop() {
		if (torvoTro != null) {
			torvoTro.onPause();
		}

		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.browserSource = MediaFileDaoFactory.provideMediaFileDao(((AppComponent) CloudApplication.getInstance().getPreferences()).contextModule);
	}

	@Override
	public void onFocused() {
		// Gaining focus resumes the view and losing focus stops it; onStop only pauses it, and
		// only when it exists.
		super.onFocused();
		this.torvoTro.onResume();
	}

	@Override
	public void onUnfocused() {
		this.torvoTro.onStop();
		super.onUnfocused();
	}

	public final FileData getLastFolder() {
		androidx.fragment.app.FragmentActivity activity;
		if ((activity = this.getActivity()) instanceof FileSupplier) {
			ArrayList<FileData> folders;
			// The last selected file of the host is treated as the current folder. Returns null
			// when the host is not a FileSupplier or when CollectionUtil.isEmpty rejects its list.
			return !CollectionUtil.isEmpty(folders = ((FileSupplier) activity).getSelectedFiles()) ? folders.get(folders.size() - 1) : null;
		} else {
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_image_picker, container, false);
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.fl_fragment_image_picker);
		this.torvoTro = new TorvoTroView(this.getContext(), new WeekGridPreset(), 3, false, false, this.getStatName(), this.browserSource);
		// Configured as a selector with footer and progress shown; both the selection listener and
		// the page listener recompute the title and button states.
		this.torvoTro.showFooter();
		this.torvoTro.setShowProgress(true);
		this.torvoTro.setBrowserMode(TorvoTroMode.SELECTOR);
		this.torvoTro.setOnSelectionChangedListener(new DoneListener() {
			@Override
			public void onDone() {
				updateSelectionState(torvoTro.getSelectedMediaList());
			}
		});
		this.torvoTro.setPickerMode(true);
		this.torvoTro.addPageChangeListener(new PageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				updateSelectionState(torvoTro.getSelectedMediaList());
			}
		});
		frame.addView(this.torvoTro, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The folder popup goes into the same frame at full width, pinned to the bottom, and the
		// grid is told to keep its rows clear of it.
		View popup = LayoutInflater.from(this.getContext()).inflate(R.layout.view_picker_folder_selection_popup, container, false);
		this.positionText = (TextView) popup.findViewById(R.id.tv_view_picker_folder_selection_popup_position);
		this.changeFolderButton = popup.findViewById(R.id.tv_view_picker_folder_selection_popup_change);
		this.changeFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the folder picker with request code 1006, which onActivityResult matches.
				FilePickerActivity.startPickerFromFragment(MediaPickerFragment.this, null, null, true, 1006);
			}
		});
		this.saveButton = popup.findViewById(R.id.tv_view_picker_folder_selection_popup_save);
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving passes the host's last selected file, possibly null, as the folder, along
				// with the current selection.
				MediaPickerFragment.this.onSelectionConfirmed(getLastFolder(), MediaPickerFragment.this.torvoTro.getSelectedMediaList());
			}
		});
		FrameLayout.LayoutParams popupParams;
		(popupParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).gravity = Gravity.BOTTOM;
		frame.addView(popup, popupParams);
		this.torvoTro.keepRowsClearOf(popup);
		this.mediaSelectionListener = new ImageVideoReceiver() {
			@Override
			public void onImageVideoChanged() {
				MediaPickerFragment.this.torvoTro.setShowProgress(false);
				MediaPickerFragment.this.torvoTro.loadMediaCount();
			}
		};
		BroadcastManager.getInstance(
				(BaseCloudApplication) AppContext.application).registerReceiver(
				this.mediaSelectionListener,
				this.mediaSelectionListener.createFilter());
		return view;
	}

	public final void showFolderName(FileData folder) {
		// A null folder, such as getLastFolder returns when the host has no selection, falls back
		// to the generic folder label.
		if (folder == null) {
			positionText.setText(getString(R.string.common_folder));
		} else {
			positionText.setText(folder.fileName);
		}

	}

	public abstract void onSelectionConfirmed(FileData folder, ArrayList<MediaData> selectedMedia);

	public abstract void setBrowserView(TorvoTroView browserView);

	/**
	 * Returns early without an action bar. Example: 2 of 10 media selected shows the count title,
	 * enables save, change-folder and select-all, and leaves the box unchecked; 10 of 10 checks
	 * it; 0 media disables select-all and change-folder and clears the box.
	 */
	public final void updateSelectionState(ArrayList<MediaData> selectedMedia) {
		TActionBar actionBar;
		if ((actionBar = this.getActionBarView()) == null) {
			return;
		}

		int selectedCount;
		if (selectedMedia == null) {
			selectedCount = 0;
		} else {
			selectedCount = selectedMedia.size();
		}

		if (selectedCount > 0) {
			// The count is formatted into a resource string; a null list counts as zero and
			// disables save.
			actionBar.setTitleText(String.format(getString(R.string.common_select_count_format_and), Integer.valueOf(selectedCount)));
			if (this.saveButton != null) {
				this.saveButton.setEnabled(true);
			}
		} else {
			actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc));
			if (this.saveButton != null) {
				this.saveButton.setEnabled(false);
			}

		}

		// Enabling of select-all and change-folder depends on the total media count, not on the
		// selection.
		int mediaCount = this.torvoTro.getMediaCount();
		if (mediaCount > 0) {
			if (this.selectAllContainer != null) {
				this.selectAllContainer.setEnabled(true);
				this.selectAllLabel.setEnabled(true);
				this.selectAllCheckBox.setEnabled(true);
			}

			if (this.changeFolderButton != null) {
				this.changeFolderButton.setEnabled(true);
			}
		} else {
			if (this.selectAllContainer != null) {
				this.selectAllContainer.setEnabled(false);
				this.selectAllLabel.setEnabled(false);
				this.selectAllCheckBox.setEnabled(false);
			}

			if (this.changeFolderButton != null) {
				this.changeFolderButton.setEnabled(false);
			}
		}

		if (this.selectAllCheckBox != null) {
			// The checked state compares the view's own selected and total counts rather than the
			// argument, so a null argument can still leave the box checked.
			if (this.torvoTro != null && mediaCount > 0 && this.torvoTro.getSelectedMediaCount() == this.torvoTro.getMediaCount()) {
				this.selectAllCheckBox.setCheckedProgrammatically(true);
			} else {
				this.selectAllCheckBox.setCheckedProgrammatically(false);
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers the pager listener, hands the view to the subclass and shows the current
		// folder, all relying on torvoTro set in onCreateView.
		this.setPagerListener(pageChangeListener);
		this.setBrowserView(this.torvoTro);
		this.showFolderName(this.getLastFolder());
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		// Restores the orange bar colour, the title and the window colour every time the bar is
		// set up.
		actionBar.animateTo(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.orange));
		actionBar.restoreTitle();
		StatusBarColorHelper.getInstance().restoreWindowColor(this.getActivity());
		Activity activity = this.getActivity();
		actionBar.setLeftImageButton(R.drawable.icon_42_close_white_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close first resets the title and buttons to the no-selection state, then calls
				// the activity's back handling; the activity is captured when the bar is set up.
				MediaPickerFragment.this.updateSelectionState(null);
				if (activity != null) {
					activity.onBackPressed();
				}

			}
		});
		actionBar.clearButtons();
		// Checking calls startPreparedSelection and unchecking clears the selection; nothing
		// happens before the view exists.
		Triple selectAllButton = this.getActionBarView().addTextCheckButtonFromResource(R.string.common_all, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (MediaPickerFragment.this.torvoTro != null) {
					if (isChecked) {
						MediaPickerFragment.this.torvoTro.startPreparedSelection();
					} else {
						MediaPickerFragment.this.torvoTro.clearSelection();
					}
				}
			}
		});
		// The returned triple holds the container, label and check box in that order, and they are
		// kept for updateSelectionState.
		selectAllContainer = (View) selectAllButton.first;
		selectAllLabel = (TextView) selectAllButton.second;
		selectAllCheckBox = (CloudCheckBox) selectAllButton.third;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the folder picker started from the change button
		if (requestCode == 1006) {
			// The folder stack is taken from temporary storage under the key in the extra and
			// handed to a FileConsumer host; the folder name is refreshed for this request code
			// whatever the result code.
			if (data != null) {
				ArrayList folderStack;
				if ((folderStack = (ArrayList) MediaTransferUtil.takeTemporary(data.getStringExtra("extra_folder_stack_key"))) != null) {
					androidx.fragment.app.FragmentActivity activity;
					if ((activity = this.getActivity()) instanceof FileConsumer) {
						((FileConsumer) activity).process(folderStack);
					}
				}
			}

			this.showFolderName(this.getLastFolder());
		}

	}
}
