/*
 * Top screen of the auto-save exclusion settings, with one row for photos and one for videos. It
 * follows the same flow as the files page: onCreate builds the presenter, onViewCreated attaches
 * the fragment, and onFocused refreshes. The presenter reports back through unregisterFromActivity
 * and updateCount. Tapping a row opens the picker with 1 or 2 as the first PageItem value.
 */
package app.upload.excluded.main;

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
import app.base.activity.Titled;
import app.ui.base.list.BaseFragment;
import app.model.page.PageItem;

public class ExcludedMainFragment extends BaseFragment implements ExcludedMainView, Titled, View.OnClickListener {
	/**
	 * Back-arrow handler; it only forwards to handleBackPress.
	 */
	public static void startActionTask(ExcludedMainFragment fragment) {
		fragment.handleBackPress();
	}

	public ExcludedMainPresenter presenter;

	public SettingItemView imageItem;
	public SettingItemView videoItem;

	public LoadingOverlayLayout binding;

	@Override
	public void onDestroyView() {
		// Detaching first lets a running load finish without touching the destroyed rows.
		presenter.onFinished();
		super.onDestroyView();
	}

	@Override
	public void unregisterFromActivity() {
		binding.hideLoading(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The presenter is created before the view exists; the view is attached in onViewCreated.
		presenter = new ExcludedMainPresenterImpl(
			new ExcludedMainLoader(CloudApplication.getInstance().getComponent().getMediaDao()));
	}

	public void openExcludedPicker(int type) {
		// Maps the row to its title string: 1 to the photo title and 2 to the video title. The
		// second PageItem value is -1 here, whereas the files page passes a row code.
		int pageType = -1;

		switch (type) {
			case 1:
				pageType = R.string.common_photo;
				break;

			case 2:
				pageType = R.string.common_video;
				break;
		}

		TransferExcludedActivity.dispatchAdapterItem(this,
			new PageItem(type, -1, getString(pageType)));
	}

	@Override
	public void onFocused() {
		super.onFocused();

		((ExcludedMainPresenterImpl) presenter).refresh();
	}

	@Override
	public String getTitle() {
		return getString(R.string.transfer_upload_auto_excluded);
	}

	@Override
	public void onClick(View v) {
		// Each row opens the picker only while the presenter holds this fragment; a tap after
		// onDestroyView is ignored.
		switch (v.getId()) {
			case R.id.siv_image: {
				ExcludedMainPresenterImpl presenter = (ExcludedMainPresenterImpl) this.presenter;
				if (!presenter.isViewDetached()) {
					((ExcludedMainFragment) presenter.view.get()).openExcludedPicker(1);
				}
				break;
			}

			case R.id.siv_video: {
				ExcludedMainPresenterImpl presenter = (ExcludedMainPresenterImpl) this.presenter;
				if (!presenter.isViewDetached()) {
					((ExcludedMainFragment) presenter.view.get()).openExcludedPicker(2);
				}
				break;
			}
		}
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.restoreColors();
		actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.gray_7));
		actionBar.resetTitle();
		actionBar.setLeftImageButton(
			R.drawable.icon_42_arrow_left_selector,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExcludedMainFragment.startActionTask(ExcludedMainFragment.this);
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_auto_save_excluded_main, container, false);
		// On the selected page, the layout is padded down by the action bar height plus the fake
		// status bar height; for example, 56 and 24 give a top padding of 80.
		if (isSelectedPage()) {
			TActionBar actionBar = getActionBarView();
			int paddingTop = actionBar.getOriginHeight();
			paddingTop += actionBar.getFakeStatusBarHeight();
			view.setPadding(0, paddingTop, 0, 0);
		}

		imageItem = view.findViewById(R.id.siv_image);
		imageItem.setOnClickListener(this);
		videoItem = view.findViewById(R.id.siv_video);
		videoItem.setOnClickListener(this);

		// Wrapping the layout makes the overlay the root, so the presenter can show loading over
		// both rows.
		binding = LoadingOverlayLayout.wrap(view);
		return binding;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		presenter.onValue(this);
	}

	public void updateCount(int type, int count) {
		SettingItemView view = null;
		switch (type) {
			case 1:
				view = imageItem;
				break;
			case 2:
				view = videoItem;
				break;
		}

		if (view != null) {
			// Unlike the files page, a negative count keeps the row visible, shows the off text
			// and disables the row. Any count of 0 or more is shown with the row enabled.
			if (count >= 0) {
				view.setSubTitleText(getString(R.string.search_result_format, count));
				view.setEnabled(true);
			} else {
				view.setSubTitleText(getString(R.string.common_off));
				view.setEnabled(false);
			}
		}
	}
}
