/*
 * Final step of phone number verification, built on SmsAuthFragment's code entry. requestVerify in
 * the base class stores an MdnVerifyTask in verifyTask2. That task reports back through
 * showMismatchError, showVerifyOverTime or showVerifyError, or through a success dialog whose
 * dismissal calls onVerifySuccess. Success broadcasts the MDN_VERIFIED action and finishes the
 * host activity, optionally after a review popup. createArguments builds the bundle the base class
 * reads, and onDestroyView cancels the task and dismisses the result dialog.
 */
package app.settings.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.common.CollectionUtil;
import app.network.api.ApiClient;
import e.a.a.b.a.support.BroadcastManager;
import app.ui.base.list.BaseFragment;
import app.ui.dialog.CloudDialog;
import app.ui.popup.PopupType;
import app.util.Utilities;
import app.util3.CancelableTask;
import kotlin.Unit;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;

import java.util.Locale;

public class MdnVerifyFragment extends SmsAuthFragment {
	/**
	 * Created on the first getHeaderInfo call and reused after that; its handleBack always returns
	 * false.
	 */
	public BaseFragment.BackHandler defaultActionBarListener;

	/**
	 * Set by requestVerify and cleared by MdnVerifyTask when it finishes or is cancelled, so a
	 * non-null value means a verification request may still be running.
	 */
	public CancelableTask<Void, Void, ApiClient.PurchaseVerifyResult> verifyTask2;

    /**
     * Success dialog built by MdnVerifyTask, kept here so onDestroyView can dismiss it.
     */
    public CloudDialog resultDialog;

	@Override
	public void onDestroyView() {
		if (verifyTask2 != null) {
			verifyTask2.cancel(true);
		}

		if (resultDialog != null) {
			// The dismiss listener is cleared before dismissing, so tearing down the view does not
			// run it.
			resultDialog.setOnDismissListener(null);
			Utilities.dismissQuietly(resultDialog);
		}

		// super.onDestroyView runs last and handles the SMS receiver, the countdown and the quota
		// task.
		super.onDestroyView();
	}

    @Override
	public BaseFragment.BackHandler getHeaderInfo() {
        if (defaultActionBarListener == null) {
            defaultActionBarListener = new BaseFragment.BackHandler() {
                @Override
                public boolean handleBack() {
                    return false;
                }
            };
        }

        return defaultActionBarListener;
	}

	@Override
	public String getStatName() {
		return "setting.str_info.free1";
	}

	/**
	 * The value is treated as seconds and rounded up to hours, so 5400 gives 2.
	 * setInputEnabled(false) leaves the input, confirm and resend controls all disabled.
	 */
	public final void showVerifyOverTime(long limitFreeMonth) {
		long hours = getHoursRoundedUp(limitFreeMonth);

		String format = CloudApplication.getInstance().getString(R.string.mdn_verify_over_desc_and);
		String message = String.format(format, hours);

		setInputEnabled(false);
		errorInfoView.setText(message);
	}

	/**
	 * 인증번호 체크 실패 하였을 경우
	 *
	 * @param errCode
	 */
	public final void showVerifyError(int errCode) {
		String message = "";
		Resources resources = CloudApplication.getInstance().getResources();

		// Only code 16004 re-enables resend, through setInputEnabled(true), along with the expired
		// text. Every other code shows the generic failure text and leaves the controls as they
		// are.
		if (errCode == 16004) {
			message = resources.getString(R.string.mdn_auth_expired_valid_time_desc);
			setInputEnabled(true);
		} else {
			message = resources.getString(R.string.mdn_fail_progress_desc);
		}
		errorInfoView.setText(message);
	}

	public void onVerifySuccess(int code) {
		// With the review flag set, the broadcast and finish wait for the popup callback;
		// otherwise they run at once. Both paths send the same broadcast before finishing.
		if (showReviewPopupIfSucceed) {
			// App Review 요청
			CollectionUtil.showReviewPopup(getBaseActivity(), PopupType.STORAGE_ADDED, (skipReview) -> {
				BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(new Intent("com.skt.prod.cloud.MDN_VERIFIED"));
				finishHostActivity();
				return Unit.INSTANCE;
			});
		} else {
			BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(new Intent("com.skt.prod.cloud.MDN_VERIFIED"));
			finishHostActivity();
		}
	}

	/**
	 * The keys must match those read in SmsAuthFragment.onViewCreated.
	 */
	public static Bundle createArguments(String phoneNumber, long checkedId, boolean showReviewPopupIfSucceed) {
		// A checkedId above 0 makes the base class start the countdown as soon as the view is
		// created.
		Bundle args = new Bundle();
		args.putString("EXTRA_PHONE_NUMBER", phoneNumber);
		args.putLong("EXTRA_REQUESTED_CHECK_ID", checkedId);
		args.putBoolean("extra_show_review_popup_if_succeed", showReviewPopupIfSucceed);
		return args;
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
		// The left arrow goes through goBack to handleBackPress.
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MdnVerifyFragment.goBack(MdnVerifyFragment.this);
			}
		});
	}

	/**
	 * 액션바 높이만큼 상단 패딩을 추가한다.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super runs first, so the base class has already found the views and may have started the
		// countdown before the padding changes.
		super.onViewCreated(view, savedInstanceState);

		if (isSelectedPage() == false) {
			return;
		}

		TActionBar actionBar = getActionBarView();
		if (actionBar == null) {
			return;
		}

		{
			int left = view.getPaddingLeft();
			int top = view.getPaddingTop();
			int right = view.getPaddingRight();
			int bottom = view.getPaddingBottom();

			// Top padding grows by the action bar height plus its fake status bar height, for
			// example 0 + 56 + 24 = 80; left, right and bottom stay unchanged.
			top += actionBar.getOriginHeight();
			top += actionBar.getFakeStatusBarHeight();

			view.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * 인증번호 불일치
	 *
	 * @param retryCount
	 * @param maxTry
	 * @param remainedDuration
	 */
	public final void showMismatchError(int retryCount, int maxTry, long remainedDuration) {
		StringBuilder message = new StringBuilder();
		Resources resources = CloudApplication.getInstance().getResources();

		// The format receives maxTry first and retryCount second.
		String mismatchMessage = String.format(Locale.US, resources.getString(R.string.mdn_mismatch_auth_number_format_and), maxTry, retryCount);
		message.append(mismatchMessage);

		boolean resendEnabled = true;
		// While retryCount is within 0..maxTry, resend is disabled and a retry-after line is
		// added, with the remaining duration rounded up to hours. For example, 3 of 5 with 3700
		// seconds left gives 2 hours. Outside that range, resend stays enabled.
		if (retryCount >= 0 && retryCount <= maxTry) {
			resendEnabled = false;
			message.append("\n");
			message.append(String.format(resources.getString(R.string.mdn_retry_after_time_format_and), getHoursRoundedUp(remainedDuration)));
		}

		setInputEnabled(resendEnabled);

		errorInfoView.setText(message.toString());
	}

	/**
	 * Static setter that MdnVerifyTask uses to clear verifyTask2; it returns the task it was
	 * given.
	 */
	public static CancelableTask setVerifyTask(MdnVerifyFragment mdnVerifyFragment, CancelableTask cancelableTask) {
		mdnVerifyFragment.verifyTask2 = cancelableTask;
		return cancelableTask;
	}

	/**
	 * Static helper so the anonymous click listener can call handleBackPress.
	 */
	public static void goBack(MdnVerifyFragment mdnVerifyFragment) {
		mdnVerifyFragment.handleBackPress();
	}
}
