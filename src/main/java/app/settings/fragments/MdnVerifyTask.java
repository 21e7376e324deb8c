/*
 * Runs one verification of the typed code for MdnVerifyFragment. onPreExecute shows a blocking
 * dialog, and cancelling that dialog cancels the task. doInBackground calls verifyPhone with the
 * phone number, check id and code, and on code 0 also updates the over-quota state. onPostExecute
 * clears the fragment's verifyTask2 and branches on the result code. Success stops the countdown
 * and shows a dialog listing the granted products, while other codes go to the fragment's error
 * display methods. onCancelled clears verifyTask2 as well.
 */
package app.settings.fragments;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.common.CollectionUtil;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.page.PageStore;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.List;

public class MdnVerifyTask extends CancelableTask<Void, Void, ApiClient.PurchaseVerifyResult> {
	public final MdnVerifyFragment fragment;

	public final String phoneNumber;

	public final long requestId;

	public final String authCode;

	public MdnVerifyTask(MdnVerifyFragment fragment, String phoneNumber, long requestId, String authCode) {
		this.fragment = fragment;
		this.phoneNumber = phoneNumber;
		this.requestId = requestId;
		this.authCode = authCode;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// Cancelling the blocking dialog cancels this task, which then runs onCancelled instead of
		// onPostExecute.
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		};

		fragment.showBlockingDialog(false, cancelListener);
	}

	@Override
	public ApiClient.PurchaseVerifyResult doInBackground(Void... voids) {
		// Runs off the main thread, as AsyncTask runs it; the fragment's authRepository must be an
		// ApiClientImpl or this cast fails.
		ApiClient.PurchaseVerifyResult result = ((ApiClientImpl) fragment.authRepository).verifyPhone(phoneNumber, requestId, authCode);

		// The quota refresh happens only on code 0, before onPostExecute shows the success dialog.
		if (result.result.code == 0) {
			AppComponent app = (AppComponent)CloudApplication.getInstance().getPreferences();
			((CloudFolderManagerImpl) app.getRepository()).overQuotaViewModel.updateQuota(true);
		}

		return result;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();

		// Keeps verifyTask2 from pointing at a cancelled task.
		fragment.verifyTask2 = null;
	}

	@Override
	public void onPostExecute(ApiClient.PurchaseVerifyResult response) {
		fragment.unregisterFromActivity();
		super.onPostExecute(response);
		// verifyTask2 is cleared before the result is handled.
		MdnVerifyFragment.setVerifyTask(fragment, null);

		int code = response.result.code;

		if (code == 0) { // 성공
			PageStore.getInstance().updateMode(true);
			MdnVerifyFragment host = fragment;
			List<ApiClient.Product> promotions = response.getProducst();
			host.stopAuthTimer();

			ApiClient.Product sktPromotion = null;
			String bonusText = "";
			ApiClient.Product verifyPromotion = null;
			// DEFAULT is skipped, and the last product of each of the next two codes is kept in
			// sktPromotion or verifyPromotion. Every other product appends one formatted line with
			// its name, price and quantity, the last two passed through formatFileSize.
			if (!CollectionUtil.isEmpty(promotions)) {
				for (ApiClient.Product promotion : promotions) {
					if ("DEFAULT".equals(promotion.getCode())) {
						continue;
					}
					if ("PROMO_SKT_SUBSCRIBER".equals(promotion.getCode())) {
						sktPromotion = promotion;
						continue;
					}
					if ("PROMO_VERIFY_MDN".equals(promotion.getCode())) {
						verifyPromotion = promotion;
						continue;
					}
					bonusText = new StringBuilder().append(bonusText)
							.append(String.format(host.getString(R.string.mdn_verify_add_format_and), promotion.getName(),
									Utilities.formatFileSize(promotion.getPrice()), Utilities.formatFileSize(promotion.getQuantity())))
							.toString();
				}
			}

			// The headline is placed before the other lines. With both promotions it uses their
			// summed price and quantity; with only verifyPromotion, its own values; with only
			// sktPromotion, no headline is added. For example, products A and B plus
			// verifyPromotion give headline + A + B.
			if (sktPromotion != null && verifyPromotion != null) {
				bonusText = String.format(host.getString(R.string.mdn_verify_skt_format_and),
						Utilities.formatFileSize(sktPromotion.getPrice() + verifyPromotion.getPrice()),
						Utilities.formatFileSize(sktPromotion.getQuantity() + verifyPromotion.getQuantity())) + bonusText;
			} else if (verifyPromotion != null) {
				bonusText = String.format(host.getString(R.string.mdn_verify_other_format_and),
						Utilities.formatFileSize(verifyPromotion.getPrice()), Utilities.formatFileSize(verifyPromotion.getQuantity())) + bonusText;
			}

			CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(host.getActivity());
			builder.setBodyMode(101);
			builder.setMessage(host.getString(R.string.mdn_verify_seccess_desc_and));
			// The bonus view appears only when at least one line was built, and is added to
			// bodyLayout only while the builder's mode is 101, the mode set just above.
			if (!CharSequenceUtil.isEmpty(bonusText)) {
				TextView bodyView = (TextView) host.getActivity().getLayoutInflater()
						.inflate(R.layout.view_verify_mdn_success_dialog_body, null);
				// bonusText is rendered as HTML, not plain text.
				bodyView.setText(CollectionUtil.fromHtml(bonusText));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (builder.mode == 101) {
					builder.bodyLayout.addView(bodyView, params);
				}
			}
			builder.setPositiveButtonRes(R.string.common_confirm, null);
			// Dismissal calls onVerifySuccess with the dialog's result code, which broadcasts and
			// finishes the activity.
			builder.dismissListener = resultCode -> host.onVerifySuccess(resultCode);
			// Kept on the fragment so onDestroyView can dismiss it.
			host.resultDialog = builder.build();

			// The dialog is added to the host's task group before it is shown.
			TaskRegistry.TaskGroup registration = TaskRegistry.getOrCreateGroup(host);
			CancelableDialog dialog = host.resultDialog;
			registration.addTask(dialog);
			dialog.showDialog();

		} else if (code == 16008) { // 인증번호 불일치
			// getWidth, getHeight and getTotal are passed as the retry count, the max tries and
			// the remaining seconds.
			fragment.showMismatchError(response.getWidth(), response.getHeight(), response.getTotal());

		} else if (code == 16033) {
			fragment.showVerifyOverTime(response.getTotal());

		} else { // 기타 에러
			// showVerifyError gives code 16004 its own message; all other codes share one message.
			fragment.showVerifyError(code);
		}
	}
}
