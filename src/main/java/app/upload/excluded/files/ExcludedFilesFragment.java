/*
 * Shows one page of auto-save exclusion counts, for photos or videos, as four setting rows, and
 * opens a picker when a row is tapped. onCreate reads the page and builds a presenter with a
 * loader. onCreateView binds the rows and wraps the layout in a loading overlay, and onViewCreated
 * hands the fragment to the presenter. onFocused asks the presenter to refresh, and the presenter
 * later calls unregisterFromActivity and updateCount with the results. onDestroyView detaches the
 * fragment so late results are dropped. Rows are keyed by the codes 101 to 104, which the loader
 * and the picker share.
 */
package app.upload.excluded.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.transfer.excluded.TransferExcludedActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;

import app.pager.LoadingOverlayLayout;
import app.util.StatusBarColorHelper;
import app.startup.BaseCloudApplication;
import app.ui.base.list.BaseFragment;
import app.model.page.PageItem;
import app.base.AppContext;

public class ExcludedFilesFragment extends BaseFragment implements ExcludedFilesView, View.OnClickListener {
	/**
	 * Back-arrow handler used by setupActionBar; it only forwards to handleBackPress.
	 */
	public static void startActionTask(ExcludedFilesFragment fragment) {
		fragment.handleBackPress();
	}

	/**
	 * The page is stored under arg_page and read back in onCreate. Page 1 counts photos and page
	 * 2 counts videos; any other page yields 0 for every row.
	 */
	public static ExcludedFilesFragment newInstance(int page) {
		Bundle b = new Bundle();
		b.putInt("arg_page", page);
		ExcludedFilesFragment fragment = new ExcludedFilesFragment();
		fragment.setArguments(b);
		return fragment;
	}

	public ExcludedFilesPresenter presenter;

	/**
	 * Page read from the arguments: it stays 0 if no arguments were set, and becomes -1 if the key
	 * is missing.
	 */
	public int pageType;

	public SettingItemView beforeEnableItem;
	public SettingItemView excludedFromTargetItem;
	public SettingItemView downloadedItem;
	public SettingItemView deletedItem;

	/**
	 * Root view returned from onCreateView; the presenter shows and hides its loading overlay.
	 */
	public LoadingOverlayLayout binding;

	@Override
	public void onDestroyView() {
		// Clearing the presenter's view first means a load that is still running finishes without
		// touching the destroyed rows.
		presenter.onFinished();
		super.onDestroyView();
	}

	@Override
	public void unregisterFromActivity() {
		// The presenter calls this when counts arrive, before it updates the rows; it only hides
		// the loading overlay.
		binding.hideLoading(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			pageType = arg.getInt("arg_page", -1);
		}

		// The presenter is created before any view exists; the view is attached only in
		// onViewCreated.
		presenter = new ExcludedFilesPresenterImpl(pageType,
			new ExcludedFilesLoader(
				CloudApplication.getInstance().getComponent().getMediaDao(),
				((BaseCloudApplication) AppContext.application).getComponent().getPreferenceManager()
			));
	}

	public void openExcludedPicker(int type) {
		// 6 for the photo page, 7 for the video page
		int pageType = 6;
		// The local pageType shadows the field, so any page other than 2 gets the photo code. The
		// row code goes to the picker as the second PageItem value.
		if (this.pageType == 2) {
			pageType = 7;
		}

		TransferExcludedActivity.dispatchAdapterItem(this,
			new PageItem(pageType, type, getString(
				R.string.common_select_item_desc)));
	}

	@Override
	public void onFocused() {
		// The counts are reloaded each time the page gains focus; if a reload is already running,
		// one more is queued.
		super.onFocused();

		((ExcludedFilesPresenterImpl) presenter).refresh();
	}

	@Override
	public void onClick(View v) {
		// Each row passes the same code that updateCount uses for it. The picker opens only while
		// the presenter still holds this fragment, between onViewCreated and onDestroyView; at
		// other times the tap is ignored.
		switch (v.getId()) {
			case R.id.siv_files_before_enable_auto_save: {
				ExcludedFilesPresenterImpl presenter = (ExcludedFilesPresenterImpl) this.presenter;
				if (presenter.isViewDetached()) {
					break;
				}
				((ExcludedFilesFragment) presenter.view.get()).openExcludedPicker(101);
				break;
			}

			case R.id.siv_files_deleted_from_cloud: {
				ExcludedFilesPresenterImpl presenter = (ExcludedFilesPresenterImpl) this.presenter;
				if (presenter.isViewDetached()) {
					break;
				}
				((ExcludedFilesFragment) presenter.view.get()).openExcludedPicker(104);
				break;
			}

			case R.id.siv_files_downloaded_from_cloud: {
				ExcludedFilesPresenterImpl presenter = (ExcludedFilesPresenterImpl) this.presenter;
				if (presenter.isViewDetached()) {
					break;
				}
				((ExcludedFilesFragment) presenter.view.get()).openExcludedPicker(103);
				break;
			}

			case R.id.siv_files_excluded_from_target_folder: {
				ExcludedFilesPresenterImpl presenter = (ExcludedFilesPresenterImpl) this.presenter;
				if (presenter.isViewDetached()) {
					break;
				}
				((ExcludedFilesFragment) presenter.view.get()).openExcludedPicker(102);
				break;
			}
		}
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.restoreColors();
		actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.gray_7));
		actionBar.resetTitle();
		StatusBarColorHelper.getInstance().applyWindowColor(getActivity());
		actionBar.setLeftImageButton(
			R.drawable.icon_42_arrow_left_selector,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExcludedFilesFragment.startActionTask(ExcludedFilesFragment.this);
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_auto_save_excluded_description, container, false);

		beforeEnableItem = view.findViewById(R.id.siv_files_before_enable_auto_save);
		beforeEnableItem.setOnClickListener(this);
		excludedFromTargetItem = view.findViewById(R.id.siv_files_excluded_from_target_folder);
		excludedFromTargetItem.setOnClickListener(this);
		downloadedItem = view.findViewById(R.id.siv_files_downloaded_from_cloud);
		downloadedItem.setOnClickListener(this);
		deletedItem = view.findViewById(R.id.siv_files_deleted_from_cloud);
		deletedItem.setOnClickListener(this);

		// The overlay wraps the inflated layout and becomes the fragment's root, so binding exists
		// before onViewCreated attaches the presenter.
		binding = LoadingOverlayLayout.wrap(view);
		return binding;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// refresh returns early until this call attaches the fragment, so no load starts before
		// the rows are bound.
		presenter.onValue(this);
	}

	public void updateCount(int type, int count) {
		SettingItemView view = null;
		// A code outside 101 to 104 leaves view null and changes nothing.
		switch (type) {
			case 101:
				view = beforeEnableItem;
				break;
			case 102:
				view = excludedFromTargetItem;
				break;
			case 103:
				view = downloadedItem;
				break;
			case 104:
				view = deletedItem;
				break;
		}

		if (view != null) {
			// A count of 0 shows the row with its subtitle but disables it. A count of 5 shows the
			// row and enables it. A negative count hides the row.
			if (count >= 0) {
				view.setVisibility(View.VISIBLE);
				view.setSubTitleText(getString(R.string.search_result_format, count));
				view.setEnabled(count > 0);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
}
