/*
 * Shows a lock screen that accepts a fingerprint or the PIN whose SHA-256 hash is stored in
 * preferences. onCreate picks the starting unlockMode from the fingerprint preference, and
 * onResume starts fingerprint identification. A fingerprint failure, or a cancel that did not come
 * from onPause, switches unlockMode to PASSWORD. Results go to the attached activity when it
 * implements FingerprintCallback. With followLogoutFlow set, each failed attempt raises a
 * persisted failure count, and at ten or more a non-cancelable dialog appears; its callback
 * refreshes the login in a background task and then restarts the home activity.
 */
package app.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.auth.fingerprint.FingerprintVerifierFactory;
import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.BaseActivity;
import app.settings.base.SettingPageFragment;
import app.toast.CloudToast;
import app.api.request.OperationResult;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util3.ProgressCallback;
import e.a.a.b.a.support.ExecutableTask;

public class PasswordLockFragment extends SettingPageFragment
{
	public static void clearInput(PasswordLockFragment passwordLockFragment1)
	{
		passwordLockFragment1.shakeAndVibrate();
	}

	/**
	 * logoutDialog is assigned only here and never set back to null, so repeated failures and
	 * later onCreateView calls on this instance show no second dialog.
	 */
	public final void showLogoutDialog()
	{
		if (logoutDialog != null)
		{
			// already on screen
			return;
		}
		
		logoutDialog = CloudDialog.showTitledMessageWithListener(getActivity(), 0, R.string.password_logout_fennedex_desc, new ProgressCallback() {
			@Override
			public void onProgress(int progress) {
				new ExecutableTask<Void, Void, OperationResult>() {
					@Override
					public OperationResult doInBackground(Void... params) {
						// The current remember-login setting is passed through as the second
						// argument.
						return ((CloudAuthManager) userManager).checkAndRefresh(true, ((CloudAuthManager) userManager).isRememberLogin(), true);
					}

					@Override
					public void onPostExecute(OperationResult operationResult) {
						super.onPostExecute(operationResult);
						
						unregisterFromActivity();
						
						if (listener != null)
						{
							// The listener receives -5 before the result code is checked, so it is
							// called whether or not the refresh succeeded.
							listener.onWarning(-5);
						}
						// Only result code 0 restarts the home activity; the inherited resumed
						// flag picks RESET when true and FINISH otherwise.
						if (operationResult.result.code == 0)
						{
							if(resumed)
								HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.RESET);
							else
								HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.FINISH);
						}
					}

					@Override
					public void onPreExecute()
					{
						super.onPreExecute();
						isHandledByActivity();
					}
				}.executeDefault();
			}
		});
		logoutDialog.setCancelable(false);
		logoutDialog.show();
	}


	@Override
	public int getKeyTheme()
	{
		return 0;
	}

	public CloudDialog logoutDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		userManager = CloudApplication.getInstance().getAppComponent().authManagerProvider.get();

		// getArguments must not be null here; when the key is absent, getBoolean returns false.
		followLogoutFlow = getArguments().getBoolean("key_follow_logout_flow");
		
		if (((CloudPreferenceManager)CloudPreferenceManager.getInstance()).isSecondStepVerificationFingerprintEnabled())
		{
			unlockMode = UnlockMode.FINGERPRINT;
		}
		else
		{
			unlockMode = UnlockMode.PASSWORD;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The failure count is kept in preferences, so a lock screen opened after ten failures
		// shows the logout dialog before the PIN pad view is built.
		if (((CloudPreferenceManager)CloudPreferenceManager.getInstance()).getSecondStepIdentifyFailureCount() >= 10L)
		{
			showLogoutDialog();
		}
		
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		
		return mainView;
	}

	/**
	 * Assigned only when the context given to onAttach implements FingerprintCallback; every use
	 * checks for null.
	 */
	public FingerprintCallback listener;
	
	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		
		if (activity instanceof FingerprintCallback)
		{
			listener = (FingerprintCallback) activity;
		}
	}
	
	@Override
	public void onPause()
	{
		if (unlockMode == UnlockMode.FINGERPRINT)
		{
			// Marks the coming cancel as caused by the pause, so the onWarning it triggers does
			// not fall back to PIN. The flag is never reset, so after the first pause no cancel
			// switches the mode.
			fingerprintStarted = true;
			FingerprintVerifierFactory.FingerprintFactoryHolder.instance.verifier.cancel();
		}
		super.onPause();
	}
	
	public boolean fingerprintStarted = false;
	
	@Override
	public void onResume()
	{
		super.onResume();
		// No new fingerprint scan starts while the logout dialog is showing.
		if (logoutDialog != null && logoutDialog.isShowing())
		{
			return;
		}
		if (unlockMode == UnlockMode.FINGERPRINT)
		{
			FingerprintVerifierFactory.FingerprintFactoryHolder.instance.verifier.startIdentify((BaseActivity)getActivity(), new FingerprintCallback() {
				
				@Override
				public void onWarning(int code) {
					clearInput(PasswordLockFragment.this);
					if (listener != null)
					{
						listener.onWarning(code);
					}
					if (followLogoutFlow)
					{
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).increaseSecondStepIdentifyFailureCount();
						// For example, with nine failures stored, one more warning makes ten and
						// shows the logout dialog; the return skips the mode check below.
						if (((CloudPreferenceManager)CloudPreferenceManager.getInstance()).getSecondStepIdentifyFailureCount() >= 10L)
						{
							showLogoutDialog();
							return;
						}
					}
					if (FingerprintVerifierFactory.FingerprintFactoryHolder.instance.verifier.isCancelled() && !fingerprintStarted)
					{
						unlockMode = UnlockMode.PASSWORD;
					}
				}

				@Override
				public void onSuccess(int authResult) {
					((CloudPreferenceManager)CloudPreferenceManager.getInstance()).resetSecondStepIdentifyFailureCount();
					if (listener != null)
					{
						listener.onSuccess(authResult);
					}
				}

				@Override
				public void onFailure()
				{
					CloudToast.showResource(R.string.user_finger_fail_desc_and, Toast.LENGTH_SHORT);
					if (listener != null)
					{
						listener.onFailure();
					}
					// From here the lock stays in PIN mode for this instance; unlockMode is
					// reassigned only in onCreate or by the listener above.
					unlockMode = UnlockMode.PASSWORD;
				}
			});
		}
	}
	
	public AuthManager userManager;
	
	public boolean followLogoutFlow = false;

	
	@Override
	public PasswordLengthIndicatorView.PasswordListener getInputListener() {
		return new PasswordLengthIndicatorView.PasswordListener() {
			@Override
			public void onPasswordEntered(String inputPassword) {
				// Empty input is rejected before hashing. A matching hash resets the failure count
				// and reports success with result 0.
				if (!CharSequenceUtil.isEmpty(inputPassword) && Utilities.hashSha256(inputPassword).equals(((CloudPreferenceManager)CloudPreferenceManager.getInstance()).getSecondStepVerificationPassword()))
				{
					((CloudPreferenceManager)CloudPreferenceManager.getInstance()).resetSecondStepIdentifyFailureCount();
                    if (listener != null) {
                        listener.onSuccess(0);
                    }
				}
				else
				{
					// Without followLogoutFlow the warning is only the mismatch text and the
					// failure count is left unchanged.
					String warning = getString(R.string.setting_password_input_mismatch_desc);

					if (followLogoutFlow)
					{
						((CloudPreferenceManager)CloudPreferenceManager.getInstance()).increaseSecondStepIdentifyFailureCount();
						int failure = ((CloudPreferenceManager)CloudPreferenceManager.getInstance()).getSecondStepIdentifyFailureCount();
						if (failure >= 10L)
						{
							showLogoutDialog();
							return;
						}
						else
						{
							// For example, with three failures stored, the title shows the
							// mismatch text, a newline, and the count formatted through
							// error_count_format_and.
							warning = new StringBuilder().append(warning).append("\n").append(String.format(getString(R.string.error_count_format_and), failure)).toString();
						}
					}
					
					shakeAndVibrate();
					titleView.setText(warning);
					titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					lengthIndicator.clearEntered();
					if (listener != null)
					{
						listener.onWarning(-4);
					}
				}
			}
		};
	}
	
	@Override
	public String getStatName()
	{
		// The name follows the current mode, so it changes once the lock has fallen back to PIN.
		if (unlockMode == UnlockMode.FINGERPRINT)
		{
			return "login.finger.main";
		}
		return "login.password";
	}
	
	/**
	 * onCreate overwrites this default before any view is created.
	 */
	public UnlockMode unlockMode = UnlockMode.FINGERPRINT;
	
	public enum UnlockMode
	{
		FINGERPRINT,
		PASSWORD,
	}

}
