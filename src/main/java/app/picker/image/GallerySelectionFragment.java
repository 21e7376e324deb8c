/*
 * Fragment that embeds a TorvoTroView grid in selector mode and tells a GalleryPickerActivity host
 * to refresh its selection UI on selection changes, on page changes and on resume. onCreate reads
 * limits, labels and layout flags from the arguments and gets the media DAO. onCreateView builds
 * the browser from those values, picks its data source from the host activity's source type, and
 * registers a broadcast receiver that reloads media counts on any image or video change. Page zero
 * is shown as empty, with the browser paused behind the empty view. Lifecycle and focus calls are
 * forwarded to the browser, and onDestroyView releases it and unregisters the receiver.
 */
package app.picker.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.picker.GalleryThumbnailCallbackAdapter;
import app.calendar.grid.DateGridPreset;
import app.calendar.grid.FourGridPreset;
import app.calendar.grid.GridSet;
import app.cloud.dao.MediaDao;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.media.cache.MediaLoadRequest;
import app.media.cache.SimpleLoadRequest;
import app.media.cache.TorvoTroMode;
import app.receiver.ImageVideoReceiver;
import app.torvotro.listener.DoneListener;
import app.torvotro.listener.PageChangeListener;
import app.ui.base.list.BaseFragment;
import e.a.a.b.a.support.BroadcastManager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;

/**
 * Hosts a TorvoTroView in selector mode and reports selection changes to
 * GalleryPickerActivity.
 */
public class GallerySelectionFragment extends BaseFragment {

	/**
	 * These defaults apply only when there are no arguments. With arguments, each field takes its
	 * argument or that argument's own default, e.g. isDateBarEnabled becomes true and
	 * emptySubTitleResId becomes -1.
	 */
	public boolean isDateBarEnabled = false;
	public boolean useGrayBackground = false;
	public boolean hasSelectionLimit;
	public boolean useSelectionOrder;
	/**
	 * -1 means unset; createBrowserView replaces any negative value with 5000.
	 */
	public int selectionLimitCount = -1;
	/**
	 * The label is shown only for a positive id; otherwise it is hidden.
	 */
	public int labelTextResId = -1;
	public int emptyTitleResId = R.string.gallery_none_media_desc;
	public int emptySubTitleResId = R.string.gallery_save_media_hint_desc;

	public TorvoTroView browserView;
	public ImageVideoReceiver mediaChangeListener;
	/**
	 * Holds a data source that arrives before browserView exists; onCreateView applies it and
	 * clears it.
	 */
	public SimpleLoadRequest pendingDataSource;


	public View emptyView;


	public MediaDao mediaDao;

	/**
	 * onCreateView requires an instance of GalleryThumbnailCallbackAdapter, which it casts to
	 * reach the picker activity.
	 */
	public interface HostCallback {
	}

	public HostCallback hostCallback;


	/**
	 * The empty state pauses the browser before hiding it, and the non-empty state refreshes its
	 * slots before showing it. INVISIBLE keeps each view's layout space while the other is shown.
	 */
	public static void toggleEmptyState(final GallerySelectionFragment fragment, boolean isEmpty) {
		if (isEmpty) {
			fragment.browserView.onPause();
			fragment.browserView.setVisibility(View.INVISIBLE);
			fragment.emptyView.setVisibility(View.VISIBLE);
		} else {
			fragment.browserView.refreshSlots();
			fragment.browserView.setVisibility(View.VISIBLE);
			fragment.emptyView.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onStop() {
		browserView.onPause();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		browserView.release();
		BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(mediaChangeListener);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_media_selection, container, false);

		TextView tv_label = (TextView) rootView.findViewById(R.id.tv_label);
		// A positive resource id is shown; the -1 default used when no argument is given hides the
		// label.
		if (labelTextResId > 0) {
			tv_label.setText(labelTextResId);
		} else {
			tv_label.setVisibility(View.GONE);
		}

		LinearLayout ll_browser_container = (LinearLayout) rootView.findViewById(R.id.ll_browser_container);
		// Built from the flags and DAO that onCreate prepared.
		browserView = createBrowserView();
		browserView.setPageChangeListener(new PageChangeListener() {

			@Override
			public void onPageChanged(int currentPage) {
				// Page 0 shows the empty view and hides the footer, and any other page shows the
				// grid and footer; either way the activity is then told to refresh.
				if(currentPage == 0){
					toggleEmptyState(GallerySelectionFragment.this, true);
					browserView.hideFooter();
				} else {
					toggleEmptyState(GallerySelectionFragment.this, false);
					browserView.showFooter();
				}
				startActionTask(GallerySelectionFragment.this);
			}
		});


		if (useGrayBackground) {
			browserView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_1));
		}
		ll_browser_container.addView(browserView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Applies a source that was stored while browserView was null, then clears it so it is set
		// only once.
		if (pendingDataSource != null) {
			browserView.setDataSource(pendingDataSource);
			pendingDataSource = null;
		}


		if (hostCallback != null) {
			// The thumbnail listener and the data source go to the activity's selectionFragment,
			// which may not be this instance.
			GalleryPickerActivity activity = ((GalleryThumbnailCallbackAdapter)hostCallback).activity;
			if (activity.selectionFragment.browserView != null) {
				activity.selectionFragment.browserView.setOnPreparedSelectionDetector(activity.getThumbnailListener());
			}
			if (activity.pickerActionBar != null) {
				browserView.keepRowsClearOf(activity.pickerActionBar.contentContainer);
			}
			GallerySelectionFragment fragment = activity.selectionFragment;
			SimpleLoadRequest loadRequest;
			// The source type chooses the load type, e.g. 16 maps to LOAD_TYPE_HAS_SERVER_IMAGE,
			// and any unlisted value loads everything. If the target fragment has no browser yet,
			// the request waits in pendingDataSource.
			switch (activity.sourceType) {
				case 2:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_ONLY_LOCAL, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				case 8:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_ALL, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				case 16:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_IMAGE, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				case 18:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_VIDEO, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				case 20:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_ALL_EXIST_THUMBNAIL, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				case 24:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_IMAGE_EXIST_THUMBNAIL,activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
				default:
					loadRequest = new SimpleLoadRequest(activity.mediaDao, MediaLoadRequest.LoadType.LOAD_TYPE_ALL, activity.labelNeedToGroup, new Object[0]);
					if (fragment.browserView != null) fragment.browserView.setDataSource(loadRequest); else fragment.pendingDataSource = loadRequest;
					break;
			}
		}


		emptyView = rootView.findViewById(R.id.view_empty);
		ImageView ivEmptyIcon = (ImageView) emptyView.findViewById(R.id.iv_file_empty_icon);
		ivEmptyIcon.setImageResource(R.drawable.empty_up);
		TextView emptyTitleTextView = (TextView) rootView.findViewById(R.id.tv_view_file_empty_title);
		TextView emptySubTitleTextView = (TextView) rootView.findViewById(R.id.tv_view_file_empty_sub_title);
		emptyTitleTextView.setText(emptyTitleResId);
		// An id of zero or less hides the subtitle; the -1 argument default does this when no
		// subtitle is given.
		if (emptySubTitleResId > 0) {
			emptySubTitleTextView.setText(emptySubTitleResId);
		} else {
			emptySubTitleTextView.setVisibility(View.GONE);
		}


		// Any media change reloads the counts without a progress indicator. The same instance is
		// unregistered in onDestroyView().
		mediaChangeListener = new ImageVideoReceiver() {
			@Override
			public void onImageVideoChanged() {
				browserView.setShowProgress(false);
				browserView.loadMediaCount();
			}
		};

		// 이미지 비디오 수신자 등록
		BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(mediaChangeListener, mediaChangeListener.createFilter());


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Slots are refreshed on every resume. In selector mode, which createBrowserView sets, the
		// activity is also notified so its selection UI matches the browser.
		browserView.refreshSlots();

		if (browserView.getBrowserMode() == TorvoTroMode.SELECTOR) {
			notifyPickerActivity();
		}
	}

	@Override
	public void onFocused() {
		super.onFocused();
		browserView.onResume();
	}

	@Override
	public void onUnfocused() {
		// Stops the browser before super, the reverse of onFocused, which resumes it after super.
		browserView.onStop();
		super.onUnfocused();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The DAO must exist before onCreateView, because createBrowserView passes it to the
		// browser.
		mediaDao = MediaFileDaoFactory.provideMediaFileDao(((AppComponent) CloudApplication.getInstance().getPreferences()).contextModule);


		Bundle args = getArguments();
		if (args != null) {
			// Without this argument the limit flag becomes true, although the field itself starts
			// false.
			hasSelectionLimit = args.getBoolean("has_selection_limit", true);
			selectionLimitCount = args.getInt("selection_limit_count", -1);
			labelTextResId = args.getInt("label_text_res_id", -1);
			emptyTitleResId = args.getInt("empty_title_text_res_id", R.string.gallery_none_media_desc);
			emptySubTitleResId = args.getInt("empty_sub_title_text_res_id", -1);
			isDateBarEnabled = args.getBoolean("is_datebar_enabled", true);
			useSelectionOrder = args.getBoolean("use_selection_order", false);
			useGrayBackground = args.getBoolean("use_gray_bg", false);
		}
	}

	/**
	 * Reads flags set in onCreate(), so it must run after onCreate(). isDateBarEnabled picks the
	 * date grid; otherwise the four-column preset is used.
	 */
	public TorvoTroView createBrowserView() {
		GridSet gridSetting = isDateBarEnabled ? new DateGridPreset() : new FourGridPreset();
		// A negative limit, including the -1 default, becomes 5000 and is written back to the
		// field.
		if (selectionLimitCount < 0) {
			selectionLimitCount = 5000;
		}
		final TorvoTroView torvoTroView = new TorvoTroView(getActivity(), gridSetting, 3, true, hasSelectionLimit, selectionLimitCount, getStatName(), mediaDao, useSelectionOrder);
		torvoTroView.setBrowserMode(TorvoTroMode.SELECTOR);
		// Every selection change notifies the picker activity.
		torvoTroView.setOnSelectionChangedListener(new DoneListener() {

			@Override
			public void onDone() {
				startActionTask(GallerySelectionFragment.this);
			}
		});
		torvoTroView.setPickerMode(true);

		return torvoTroView;
	}

	public static void startActionTask(GallerySelectionFragment fragment) {
		fragment.notifyPickerActivity();
	}

	public final void notifyPickerActivity() {
		// Does nothing when the fragment is detached or hosted by a different activity.
		if (getActivity() != null && getActivity() instanceof GalleryPickerActivity) {
			((GalleryPickerActivity) getActivity()).updateSelectionUi();
		}
	}
}
