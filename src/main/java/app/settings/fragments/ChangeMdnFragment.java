/*
 * Screen for entering and verifying a mobile number to add storage. onViewCreated reads a number
 * and three storage amounts from the arguments. With no number it starts editable in mode 1 and
 * prefills the device number when phone permissions are granted; otherwise it shows the given
 * number locked in mode 2. The orange button either unlocks editing or validates the number and
 * starts the SMS retriever. Both retriever listeners create an MdnAuthTask, which fetches the
 * number's quota and then opens the SMS auth page, shows the retry wait in hours, or shows a
 * failure text.
 */
package app.settings.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;

import app.settings.base.BaseSettingFragment;
import app.base.activity.Titled;
import app.network.NetworkStatusManager;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.api.PushApiProvider;
import app.di.activities.AppComponent;
import app.permission2.PermissionManager;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.common.CollectionUtil;
import app.util.Utilities;
import app.util2.CommonUtils;
import app.util2.PhoneNumbers;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.InputPatternChecker;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class ChangeMdnFragment extends BaseSettingFragment implements View.OnClickListener, Titled {
	public EditText phoneNumberInput;
	public TextView authButton;
	public TextView descriptionText;
	public TextView infoText;
	public String phoneNumber;
	/**
	 * 1 makes the number field editable and 2 shows a supplied number locked; set in onViewCreated
	 * and switched from 2 to 1 in onClick.
	 */
	public int inputMode;
	public long defaultStorage = 0L;
	public long verifiedStorage = 0L;
	public long carrierStorage = 0L;
	public ApiClient authService;
	/**
	 * Set by the retriever listeners and cleared by the task when it is cancelled or finishes.
	 * onClick starts no new retriever while it is set.
	 */
	public MdnAuthTask authTask = null;
	public boolean showReviewPopup = false;

	@Override
	public String getTitle() {
		return CloudApplication.getInstance().getResources().getString(R.string.setting_add_storage);
	}

	/**
	 * Called from the field's watcher and from onViewCreated. The button is enabled only when the
	 * field holds at least one character.
	 */
	public final void updateAuthButton() {
		if (phoneNumberInput.getEditableText().length() > 0) {
			authButton.setEnabled(true);
			infoText.setText("");
		} else {
			authButton.setEnabled(false);
			infoText.setText(R.string.mdn_send_phone_number_auth_desc);
		}
	}

	public final void updateInputMode() {
		if (inputMode == 1) {
			// When all three amounts are zero, the description keeps whatever text the layout gave
			// it.
			boolean noStorage = defaultStorage == 0 && verifiedStorage == 0 && carrierStorage == 0;
			if (!noStorage) {
				// The first value is the sum of all three amounts and the second leaves out the
				// carrier amount. For example, 10, 5 and 20 give 35 and 15 before formatting.
				descriptionText.setText(
					String.format(
						getString(R.string.mdn_upgrade_storage_format_and),
						Utilities.formatFileSize(defaultStorage + verifiedStorage + carrierStorage),
						Utilities.formatFileSize(defaultStorage + verifiedStorage))
				);
			}

			authButton.setText(R.string.mdn_auth_send);
			phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
			// Allows dialer characters only, up to 16 of them (512 / 32).
			phoneNumberInput.setFilters(new InputFilter[]{
				new DialerKeyListener(),
				new InputFilter.LengthFilter(512 / 32)
			});
			// Keeps the field's activated state and the button state in step with every edit.
			phoneNumberInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void afterTextChanged(Editable s) {
					phoneNumberInput.setActivated(s.length() > 0);
					updateAuthButton();
				}
			});
			phoneNumberInput.setEnabled(true);
			// Moves the cursor to the end of any prefilled number before the keyboard is shown.
			phoneNumberInput.setSelection(phoneNumberInput.getText().length());
			phoneNumberInput.requestFocus();
			CommonUtils.showKeyboard(phoneNumberInput);
		} else {
			descriptionText.setText(R.string.mdn_change_new_phone_desc_and);
			authButton.setText(R.string.mdn_edit_phone_number);
			phoneNumberInput.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_orange_btn) {
			// In locked mode the first tap only unlocks editing; no number is checked or sent.
			if (inputMode == 2) {
				inputMode = 1;
				updateInputMode();
				infoText.setText(R.string.mdn_send_phone_number_auth_desc);
				return;
			}

			phoneNumberInput.clearFocus();
			// Separators are stripped and the number is normalized before the mobile check, so
			// dashed or spaced input is checked in a single form.
			String phoneNumber = PhoneNumbers.normalizeNumber(
				PhoneNumbers.stripSeparators(phoneNumberInput.getText().toString()));

			if (!InputPatternChecker.isMobile(phoneNumber)) {
				infoText.setText(R.string.mdn_check_phone_number_desc);
				return;
			}

			// Stored only after it passes the mobile check, so the task later sends this validated
			// number.
			this.phoneNumber = phoneNumber;
			// While the network manager reports isSupported, the message for error code 99 is
			// toasted and no request is made.
			if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
				CloudToast.showToast(CollectionUtil.getErrorMessage(99, null), Toast.LENGTH_SHORT);
				return;
			}

			// The SMS retriever starts only when no task is pending. Its success or failure
			// listener then creates the MdnAuthTask.
			if (authTask == null) {
				Task<Void> task = SmsRetriever.getClient(requireContext().getApplicationContext()).startSmsRetriever();
				task.addOnSuccessListener(new MdnAuthSuccessListener(this));
				task.addOnFailureListener(new MdnAuthFailureListener(this));
			}
		}
	}

	/**
	 * Keys must match the ones read in onViewCreated. A missing key reads back as an empty
	 * string, 0 or false.
	 */
	public static void putArguments(Bundle args, String phoneNumber, long defaultStorage, long verifiedStorage, long carrierStorage, boolean showReviewPopup) {
		args.putString("EXTRA_PHONE_NUMBER", phoneNumber);
		args.putLong("DEFAULT_STORAGE", defaultStorage);
		args.putLong("VERIFIED_STORAGE", verifiedStorage);
		args.putLong("SKT_STORAGE", carrierStorage);
		args.putBoolean("extra_show_review_popup_if_succeed", showReviewPopup);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before any MdnAuthTask runs, because the task's background call casts and
		// uses this client.
		authService = PushApiProvider.providePushApi(((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule);
	}

	@Override
	public void setupActionBar(TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, o -> {
			hideKeyboard(ChangeMdnFragment.this.getActivity());
			ChangeMdnFragment.this.handleBackPress();
		});
	}

	/**
	 * Recursively gives each non-EditText view a touch listener that hides the keyboard. Returning
	 * false lets the touch carry on to the view's own handling. EditText views get no listener, so
	 * tapping a field does not close the keyboard.
	 */
	public final void attachTouchHideKeyboard(View v) {
		if (!(v instanceof EditText)) {
			v.setOnTouchListener((touched, event) -> {
				CommonUtils.hideKeyboard(v);
				return false;
			});
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				attachTouchHideKeyboard(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_mdn, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		descriptionText = view.findViewById(R.id.main_desc);
		phoneNumberInput = view.findViewById(R.id.phone_number);
		authButton = view.findViewById(R.id.right_orange_btn);
		infoText = view.findViewById(R.id.info_text);

		String newMdn = "";

		Bundle arguments = getArguments();
		if (arguments != null) {
			newMdn = arguments.getString("EXTRA_PHONE_NUMBER", "");
		}

		// Each amount falls back to 0 when the arguments or the key are missing.
		defaultStorage = arguments != null
			? arguments.getLong("DEFAULT_STORAGE", 0L) : 0;

		verifiedStorage = arguments != null
			? arguments.getLong("VERIFIED_STORAGE", 0L) : 0;

		carrierStorage = arguments != null
			? arguments.getLong("SKT_STORAGE", 0L) : 0;

		showReviewPopup = arguments != null
			? arguments.getBoolean("extra_show_review_popup_if_succeed", false) : false;

		// A blank supplied number means mode 1. A device number read here is only a prefill and
		// does not switch the mode to 2.
		if (ValidatorUtil.isBlank(newMdn)) {
			inputMode = 1;
			if (PermissionManager.isGranted(PermissionManager.phonePermissions)) {
				newMdn = PhoneNumbers.normalizeNumber(TelephonyUtil.getPhoneNumber());
			}
		} else {
			inputMode = 2;
		}

		if (!ValidatorUtil.isBlank(newMdn)) {
			phoneNumberInput.setText(newMdn);
			// The cursor move is posted so that it runs after the field has taken the new text. A
			// null text puts the cursor at 0.
			phoneNumberInput.post(() -> ChangeMdnFragment.this.phoneNumberInput.setSelection(ChangeMdnFragment.this.phoneNumberInput.getText() == null ? 0 : phoneNumberInput.getText().length()));
		}

		// Can still be blank when no number was supplied and none could be read from the device.
		phoneNumber = newMdn;

		view.findViewById(R.id.right_orange_btn).setOnClickListener(this);

		// Runs on the whole tree, so the orange button gets a touch listener in addition to its
		// click listener.
		attachTouchHideKeyboard(view);

		// updateAuthButton runs after the mode is applied. The info line is then set last,
		// overriding the empty text updateAuthButton sets when the field is filled.
		updateInputMode();
		updateAuthButton();
		infoText.setText(R.string.mdn_send_phone_number_auth_desc);
	}

	/**
	 * Static accessors let the listener classes and the inner task read fragment state.
	 */
	public static MdnAuthTask getAuthTask(ChangeMdnFragment fragment) {
		return fragment.authTask;
	}

	public static String getPhoneNumber(ChangeMdnFragment fragment) {
		return fragment.phoneNumber;
	}

	public static void hideKeyboard(Activity activity) {
		BaseFragment.hideKeyboard(activity);
	}

	@Override
	public String getStatName() {
		return "setting.str_info.free2";
	}

	public class MdnAuthTask extends CancelableTask<Void, Void, ApiClient.PhoneQuotaResult> {
		@Override
		public ApiClient.PhoneQuotaResult doInBackground(Void[] voids) {
			// Runs off the main thread and sends the number stored by the last valid onClick.
			return ((ApiClientImpl) authService).getPhoneQuota(getPhoneNumber(ChangeMdnFragment.this));
		}

		@Override
		public void onCancelled() {
			authTask = null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog's cancel callback cancels the task, and onCancelled then clears
			// authTask.
			showBlockingDialog(true, dialog -> cancel(true));
		}

		@Override
		public void onPostExecute(ApiClient.PhoneQuotaResult phoneQuotaResult) {
			// authTask is cleared before the result is handled, so a later tap can start a new
			// request.
			unregisterFromActivity();
			authTask = null;
			super.onPostExecute(phoneQuotaResult);
			// Reads the code directly from the result, so the background call must return a
			// non-null result.
			int serverErrorCode = phoneQuotaResult.result.code;

			if (serverErrorCode == 0) {
				// Code 0 opens the SMS auth page with the number, the used count from the result,
				// and the review-popup flag.
				CollectionUtil.openSettingPage(ChangeMdnFragment.this,
					new SettingPageInfo(SettingPageInfo.PageType.SMS_AUTH,
						R.string.setting_add_storage,
						MdnVerifyFragment.createArguments(ChangeMdnFragment.getPhoneNumber(ChangeMdnFragment.this), phoneQuotaResult.getUsed(), showReviewPopup)));
			} else if (serverErrorCode == 16032) {
				// For code 16032 the limit is a count of seconds shown as whole hours, rounded up:
				// 3601 gives 1 + 1 = 2, and 7200 gives exactly 2.
				long limit = phoneQuotaResult.getLimit();
				// Remaining wait time in seconds, rounded up to whole hours
				long requestSmsLimit = TimeUnit.SECONDS.toHours(limit) +
					(limit % 3600L > 0 ? 1 : 0);

				String txt = String.format(
					CloudApplication.getInstance().getString(R.string.mdn_auth_retry_send_count_format), requestSmsLimit);

				infoText.setText(txt);
				// The button stays disabled until an edit to the field lets updateAuthButton
				// enable it again.
				authButton.setEnabled(false);
				return;
			} else {
				// Any other code shows the generic failure text and leaves the button state
				// unchanged.
				infoText.setText(R.string.mdn_fail_progress_desc);
			}
		}
	}
}
