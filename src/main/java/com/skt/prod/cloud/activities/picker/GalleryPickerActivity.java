/*
 * A media picker screen that hosts a GallerySelectionFragment. Static helpers write the options
 * into an Intent. onCreate reads them back, passes them to the fragment as arguments, and builds
 * either a select-all check button with popup option 24, or a single save button.
 * updateSelectionUi refreshes the title and the enabled states from the fragment's browser view.
 * The return methods store the chosen media as a MediaTransferUtil temporary under
 * "selected_media" and finish. Both finish and back press release the browser view and unregister
 * the fragment's media change listener.
 */
package com.skt.prod.cloud.activities.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.util.MediaTransferUtil;
import app.base.activity.ToolbarBaseActivity;
import app.picker.BackClickListener;
import app.picker.GalleryActionClickListener;
import app.picker.GalleryReloadClickListener;
import app.picker.GalleryThumbnailCallbackAdapter;
import app.picker.ThumbnailToggleListener;
import app.picker.image.GallerySelectionFragment;
import app.fileoption.PopupMenuView;
import e.a.a.b.a.support.BroadcastManager;
import app.common.CollectionUtil;
import cloud.app.lib.data.tuple.Triple;

import java.util.ArrayList;

public class GalleryPickerActivity extends ToolbarBaseActivity {
	/**
	 * Chooses the action-bar layout in onCreate. pickerActionBar and the select-all fields are set
	 * only when it is true, and saveButton only when it is false; updateSelectionUi relies on that
	 * pairing.
	 */
	public boolean supportSelectAll;
	public PopupMenuView pickerActionBar;
	public View saveButton;
	public boolean labelNeedToGroup = true;
	/**
	 * The save button is enabled only when the selected count is at least this value.
	 */
	public int minSelectionCount = 1;
	public int sourceType = 5;

	public GallerySelectionFragment selectionFragment;
	public CloudCheckBox selectAllCheckBox;
	public Triple<View, TextView, CloudCheckBox> selectAllButton;
	public MediaDao mediaDao;


	public static void deliverSelectedMedia(GalleryPickerActivity activity) {
		// Returns the current selection and closes the activity.
		activity.returnSelectedMedia();
	}

	public TorvoTroView.PreparedSelection getThumbnailListener() {
		return null;
	}

	public boolean useGrayBackground() {
		// Non-final, so a subclass can return true to send "use_gray_bg" to the fragment.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sourceType = getIntent().getIntExtra("source_type", 5);
		supportSelectAll = getIntent().getBooleanExtra("support_select_all", false);
		labelNeedToGroup = getIntent().getBooleanExtra("label_need_to_group", true);
		minSelectionCount = getIntent().getIntExtra("minimum_selection_count", 1);

		boolean dataBarEnabled = getIntent().getBooleanExtra("style_floating_date_bar_enabled", false);
		// Reads the same "support_select_all" key as supportSelectAll. Here it decides whether the
		// fragment gets a selection limit.
		boolean selectAllEnabled = getIntent().getBooleanExtra("support_select_all", false);
		boolean sequenceMode = getIntent().getBooleanExtra("use_selection_order", false);

		// -1 is the default when no limit or resource id is supplied.
		int selectionLimitCount = getIntent().getIntExtra("selection_limit_count", -1);
		int labelTextResId = getIntent().getIntExtra("label_text_res_id", -1);
		int emptyTitleText = getIntent().getIntExtra("empty_title_text_res_id", -1);
		int emptySubTitleText = getIntent().getIntExtra("empty_sub_title_text_res_id", -1);

		CollectionUtil.bindDao(this, MediaFileDaoFactory.provideMediaFileDao(CloudApplication.getInstance().getComponent().contextModule));
		boolean useGrayColor = useGrayBackground();

		// 갤러리 피커 호출
		GallerySelectionFragment fragment = new GallerySelectionFragment();
		Bundle args = new Bundle();
		// Select-all mode turns the fragment's selection limit off. Otherwise the limit count
		// applies.
		args.putBoolean("has_selection_limit", !selectAllEnabled);
		args.putInt("selection_limit_count", selectionLimitCount);
		args.putInt("label_text_res_id", labelTextResId);
		args.putInt("empty_title_text_res_id", emptyTitleText);
		// The sub-title is written only when it is positive, while the title is passed through
		// even when it is -1.
		if (emptySubTitleText > 0) {
			args.putInt("empty_sub_title_text_res_id", emptySubTitleText);
		}
		args.putBoolean("is_datebar_enabled", dataBarEnabled);

		// 선택 순서 표시
		args.putBoolean("use_selection_order", sequenceMode);
		// 배경을 옅은 회색으로 변경
		args.putBoolean("use_gray_bg", useGrayColor);

		fragment.setArguments(args);
		selectionFragment = fragment;
		// The callback adapter is set before commit, so the fragment can reach this activity
		// through it.
		selectionFragment.hostCallback = new GalleryThumbnailCallbackAdapter(this);
		selectionFragment.setUserVisibleHint(true);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The fragment is added into the base activity's content layout.
		fragmentTransaction.add(getContentLayoutId(), selectionFragment);
		fragmentTransaction.commit();

		TActionBar actionBar = getTActionBar();
		actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.orange));
		actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		// The close button on the left uses BackClickListener.
		actionBar.setLeftImageButton(R.drawable.icon_42_close_white_selector, new BackClickListener(this));

		// 메뉴 변경
		actionBar.clearButtons();

		// 전체 선택 보이도록.
		if (supportSelectAll) {
			// The returned triple holds the button's view, its text view and its checkbox.
			// updateSelectionUi enables all three together.
			this.selectAllButton = getTActionBar().addTextCheckButtonFromResource(R.string.common_all, new ThumbnailToggleListener(this));
			this.selectAllCheckBox = selectAllButton.third;

			PopupMenuView.Builder popupBuilder = new PopupMenuView.Builder(this, 0, false);
			popupBuilder.addOption(24, new GalleryActionClickListener(this));
			pickerActionBar = showMediaItem(popupBuilder);
			// Option 24 starts disabled, and updateSelectionUi enables it once anything is
			// selected.
			pickerActionBar.setItemEnabled(24, false);
		} else {
			// 전체 선택 미지원.
			saveButton = actionBar.addTextButtonWithText(getString(getIntent().getIntExtra("extra_picker_action_button_text_res_id", R.string.common_save)), new GalleryReloadClickListener(this));
			// The label comes from the extra, falling back to common_save. The button starts
			// disabled until a selection meets the minimum.
			saveButton.setEnabled(false);
		}
	}

	@Override
	public void finish() {
		// Releasing before the base finish also covers the result paths, which all end in finish.
		releaseBrowser();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		releaseBrowser();
		super.onBackPressed();
	}

	public final void releaseBrowser() {
		if (selectionFragment != null) {
			selectionFragment.browserView.release();
			BroadcastManager.of(CloudApplication.getInstance()).unregister(selectionFragment.mediaChangeListener);
		}
	}

	/**
	 * 준비된 항목을 합친 미디어 파일 목록을 반환한다.
	 * @return 미디어 파일 목록
	 */
	public final ArrayList<MediaData> getMergedMediaList() {
		// Returns an empty list when the browser view does not exist yet.
		return selectionFragment.browserView != null ? selectionFragment.browserView.getMergedListWithPrepared() : new ArrayList<>();
	}

	public int getSelectedMediaCount() {
		return selectionFragment.browserView != null ? selectionFragment.browserView.getSelectedMediaCount() : 0;
	}

	/**
	 * 선택된 미디어 파일 목록을 반환한다.
	 * @return 선택된 미디어 파일 목록
	 */
	public ArrayList<MediaData> getSelectedMediaList() {
		return selectionFragment.browserView != null ? selectionFragment.browserView.getSelectedMediaList() : new ArrayList<>();
	}

	/**
	 * 선택된 미디어 파일 목록을 결과로 반환하고 종료한다.
	 */
	public final void returnSelectedMedia() {
		Intent data = new Intent();
		// Only the key string goes into the Intent; the caller uses it to take the list back.
		data.putExtra("selected_media", MediaTransferUtil.putTemporary(getSelectedMediaList()));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 주어진 미디어 파일 목록을 결과로 반환하고 종료한다.
	 */
	public void returnSelectedMediaList(ArrayList<MediaData> selectedMediaList) {
		Intent data = new Intent();
		// Same result shape as returnSelectedMedia, but for a list supplied by the caller.
		data.putExtra("selected_media", MediaTransferUtil.putTemporary(selectedMediaList));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 미디어 선택 개수를 화면에 표시합니다.
	 */
	public void updateSelectionUi() {

		TActionBar actionBar = getTActionBar();
		int selectCount = getSelectedMediaCount();

		boolean isSelected = selectCount > 0;

		if (isSelected) {
			String format = getString(R.string.common_select_count_format_and);
			// The count fills the format string, for example 3 for three selected items.
			String titleString = String.format(format, selectCount);
			actionBar.setTitleText(titleString);
			if (supportSelectAll) {
				pickerActionBar.setItemEnabled(24, true);
				selectAllButton.first.setEnabled(true);
				selectAllButton.second.setEnabled(true);
				selectAllCheckBox.setEnabled(true);
			} else {
				// Example: with a minimum of 2 and one item selected, save stays disabled.
				saveButton.setEnabled(selectCount >= minSelectionCount);
			}
		} else {
			actionBar.setTitleText(getString(R.string.common_select_item_desc));
			if (supportSelectAll) {
				pickerActionBar.setItemEnabled(24, false);
				// With nothing selected, select-all (its row, word and box) is only usable when there is media to select.
				selectAllButton.first.setEnabled(!isMediaEmpty());
				selectAllButton.second.setEnabled(!isMediaEmpty());
				selectAllCheckBox.setEnabled(!isMediaEmpty());
			} else {
				saveButton.setEnabled(false);
			}
		}

		if (supportSelectAll && selectionFragment != null && selectionFragment.browserView != null) {
			// The box is checked only when the selected count equals the total count, for example
			// 10 of 10. 9 of 10 unchecks it. Setting it programmatically keeps the box in step
			// with the selection.
			if (!isMediaEmpty() && selectionFragment.browserView.getSelectedMediaCount() == selectionFragment.browserView.getMediaCount()) {
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setCheckedProgrammatically(true);
				}
			} else {
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setCheckedProgrammatically(false);
				}
			}
		}
	}

	public final boolean isMediaEmpty() {
		// A missing fragment or browser view counts as empty, which keeps select-all disabled.
		return selectionFragment == null || selectionFragment.browserView == null || selectionFragment.browserView.getMediaCount() == 0;
	}

	/**
	 * 이미지, 동영상을 선택하여 결과를 반환하는 액티비티를 호출한다.
	 * @param activity 액티비티
	 * @param sourceType  미디어 타입
	 * @param requestKey 요청 코드
	 * @param dateBarEnabled 날짜바 표시 여부
	 * @param actionButtonTextResId 동작 버튼 텍스트 ID
	 */
	public static void startGalleryPicker(Activity activity, int sourceType, int requestKey,
										  boolean dateBarEnabled, int actionButtonTextResId, boolean selectAllEnabled,
										  int emptyTitle, int emptyBlockedTitle) {
		// Fixed options: a minimum of 1, no limit (-1), grouped labels, no selection order, and no
		// label text (-1).
		Intent intent = createGalleryIntent(activity, sourceType, dateBarEnabled, actionButtonTextResId,
					1, -1, selectAllEnabled, true, false, -1, emptyTitle, emptyBlockedTitle);
		activity.startActivityForResult(intent, requestKey);
	}

	/**
	 * 이미지, 동영상을 선택하여 결과를 반환하는 액티비티를 호출한다.
	 * @param fragment 호출한 프래그먼트
	 * @param requestKey 요청 코드
	 * @param dateBarEnabled 날짜바 표시 여부
	 * @param actionButtonTextResId 동작 버튼 텍스트 ID
	 */
	public static void startGalleryPickerFromFragment(Fragment fragment, int requestKey,
													  boolean dateBarEnabled, int actionButtonTextResId, boolean selectAllEnabled) {
		// Uses source 2 and a fixed empty-state title. The blocked title is 0, so onCreate's
		// positive check leaves out the sub-title argument.
		Intent intent = createGalleryIntent(fragment.getActivity(), 2, dateBarEnabled,
					actionButtonTextResId, 1, -1, selectAllEnabled, true, false, -1,
					R.string.gallery_none_uploadable_media_desc, 0);
		fragment.startActivityForResult(intent, requestKey);
	}

	/**
	 * 이미지, 동영상을 선택하여 결과를 반환하는 액티비티를 호출한다.
	 * @param context 호출한 액티비티
	 * @param sourceType  미디어 타입
	 * @param dateBarEnabled 날짜 바 표시 여부
	 * @param actionButtonTextResId 저장 버튼에 텍스트 ID
	 * @param selectionLimitCount 선택 제한 개수
	 * @param emptyTitle 빈 목록 제목 텍스트 ID
	 */
	public static Intent createGalleryIntent(Activity context, int sourceType, boolean dateBarEnabled,
										  int actionButtonTextResId, int minimumSelectionCount, int selectionLimitCount,
										  boolean selectAllEnabled, boolean labelNeedToGroup, boolean selectionOrderEnabled,
										  int labelTextResId, int emptyTitle, int emptyBlockedTitle) {
		Intent intent = new Intent(context, GalleryPickerActivity.class);
		// CLEAR_TOP brings an existing instance to the front and closes the activities above it in
		// the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		putGalleryExtras(intent, sourceType, dateBarEnabled, actionButtonTextResId, minimumSelectionCount, selectionLimitCount, selectAllEnabled,
					labelNeedToGroup, selectionOrderEnabled, labelTextResId, emptyTitle, emptyBlockedTitle);
		return intent;
	}

	/**
	 * 이미지, 동영상을 선택하기 위한 Intent에 대하여 Extra값만 설정합니다.
	 * @param intent: extra가 설정될 Intent
	 * @param sourceType: 미디어 타입
	 * @param dateBarEnabled: 날짜 바 표시 여부
	 * @param actionButtonTextResId: 저장 버튼에 텍스트 ID
	 * @param selectionLimitCount: 선택 제한 개수
	 */
	public static void putGalleryExtras(Intent intent, int sourceType, boolean dateBarEnabled,
									 int actionButtonTextResId, int minimumSelectionCount, int selectionLimitCount,
									 boolean selectAllEnabled, boolean labelNeedToGroup, boolean selectionOrderEnabled,
									 int labelTextResId, int emptyTitle, int emptyBlockedTitle) {
		intent.putExtra("source_type", sourceType);
		intent.putExtra("style_floating_date_bar_enabled", dateBarEnabled);
		// -1 is left out, so onCreate falls back to the common_save label.
		if (actionButtonTextResId != -1) {
			intent.putExtra("extra_picker_action_button_text_res_id", actionButtonTextResId);
		}
		intent.putExtra("minimum_selection_count", minimumSelectionCount);
		intent.putExtra("selection_limit_count", selectionLimitCount);
		intent.putExtra("support_select_all", selectAllEnabled);
		intent.putExtra("label_need_to_group", labelNeedToGroup);
		intent.putExtra("use_selection_order", selectionOrderEnabled);
		intent.putExtra("label_text_res_id", labelTextResId);
		intent.putExtra("empty_title_text_res_id", emptyTitle);
		// Always written, even when 0 or negative. onCreate's positive check decides whether the
		// fragment gets it.
		intent.putExtra("empty_sub_title_text_res_id", emptyBlockedTitle);
	}
}
