/*
 * Drives an SMS code entry screen. onViewCreated reads the phone number, check id and review flag
 * from the arguments, wires the buttons, input field and SMS receiver, and starts a one-minute
 * countdown when a check id is already present. Resend clears the input and starts the SMS
 * retriever, whose failure listener runs SmsAuthVerifyTask. That task asks for the phone quota
 * and, on success, stores a new request id and restarts the countdown. Confirm or the keyboard
 * done action calls requestVerify, which acts only while the countdown runs and hands the code to
 * an MdnVerifyTask. onDestroyView unregisters the receiver, stops the countdown and cancels the
 * pending quota task.
 */
package app.settings.fragments;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.PushApiProvider;
import app.common.CollectionUtil;
import app.di.activities.AppComponent;
import app.events.SmsReceiver2;
import app.network.NetworkStatusManager;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import e.a.a.b.a.support.DebouncedClickListener;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.util2.CommonUtils;
import app.util2.PhoneNumbers;
import app.util3.CancelableTask;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public abstract class SmsAuthFragment extends BaseFragment {
    /**
     * Countdown length for one code is 60000 ms, so the timer starts by showing 60 seconds.
     */
    public static final long AUTH_VALID_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Resend stays off for the first 20000 ms of the countdown; onTick enables it once 40 seconds
     * or fewer remain.
     */
    public static final long RESEND_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(20);

    /**
     * True between startAuthTimer and stopAuthTimer. requestVerify does nothing while it is false,
     * so codes are only sent during a live countdown.
     */
    public boolean timerRunning = false;

    /**
     * Read from the arguments in onViewCreated; MdnVerifyFragment uses it to decide whether a
     * review popup comes before finishing.
     */
    public boolean showReviewPopupIfSucceed = false;

    /**
     * Set in onCreate, before any view exists. Both verify tasks cast it to ApiClientImpl, so
     * another ApiClient type would throw ClassCastException.
     */
    public ApiClient authRepository;

    public EditText authInput;

    public TextView confirmButton;

    public CountDownTimer countDownTimer;

    public TextView errorInfoView;

    public TextView remainTimeView;

    public TextView resendButton;

    /**
     * Check id from the arguments, replaced by getUsed() of a successful quota result. A value
     * above 0 at view creation starts the countdown, and MdnVerifyTask sends it along with the
     * code.
     */
    public long requestId;

    /**
     * Registered in onViewCreated, then unregistered and nulled in onDestroyView, so it is
     * unregistered at most once.
     */
    public SmsReceiver2 smsReceiver;

    public String phoneNumber;

    /**
     * Only targetView is used; touchedView and the event are ignored. Returning false leaves the
     * touch unconsumed, so the touched view still handles it.
     */
    public static boolean hideKeyboardOnTouch(View targetView, View touchedView, MotionEvent motionEvent) {
        CommonUtils.hideKeyboard(targetView);
        return false;
    }

    /**
     * Static accessor for verifyTask, which is null whenever no quota request is pending.
     */
    public static SmsAuthVerifyTask getVerifyTask(SmsAuthFragment fragment) {
        return fragment.verifyTask;
    }

    /**
     * This field initializer runs before onViewCreated assigns the buttons, so the identity checks
     * only match once the views are wired.
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == confirmButton) {
                requestVerify();
            } else if (v == resendButton) {
                // Resend first clears the typed code and any error text.
                authInput.setText("");
                clearErrorInfo();
                // The retriever is started only when no quota task is pending, so a tap during a
                // running SmsAuthVerifyTask only clears the input and error.
                if (verifyTask == null) {
                    Task<Void> task = SmsRetriever.getClient(getContext().getApplicationContext()).startSmsRetriever();
                    task.addOnSuccessListener(new AuthCodeSuccessListener(SmsAuthFragment.this));
                    task.addOnFailureListener(new SmsAuthFailureListener(SmsAuthFragment.this));
                }
            }
        }
    };

    public SmsAuthVerifyTask verifyTask;

    /**
     * Requests the phone quota for phoneNumber; the constructor ignores its argument. verifyTask
     * references one instance at a time, and every exit path (dialog cancel, onCancelled,
     * onPostExecute) sets it back to null.
     */
    public class SmsAuthVerifyTask extends CancelableTask<Void, Void, ApiClient.PhoneQuotaResult> {
        public SmsAuthVerifyTask(AuthCodeWatcher authCodeWatcher) {
        }

        @Override // app.util3.CancelableTask
        public void onPreExecute() {
            super.onPreExecute();
            // Resend stays disabled while the request runs; the cancel listener below turns it
            // back on.
            resendButton.setEnabled(false);
            showBlockingDialog(true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                    verifyTask = null;
                    resendButton.setEnabled(true);
                }
            });
        }

        @Override // app.util3.CancelableTask
        public ApiClient.PhoneQuotaResult doInBackground(Void... voidArr) {
            return ((ApiClientImpl) authRepository).getPhoneQuota(phoneNumber);
        }

        @Override // app.util3.CancelableTask
        public void onPostExecute(ApiClient.PhoneQuotaResult phoneQuotaResult) {
            unregisterFromActivity();
            super.onPostExecute(phoneQuotaResult);
            // Cleared first, so a later resend tap can start the retriever again.
            verifyTask = null;
            int i = phoneQuotaResult.result.code;
            // On code 0, the result's getUsed() becomes the new request id, the input opens and
            // the countdown restarts; resend stays off until onTick enables it.
            if (i == 0) {
                requestId = phoneQuotaResult.getUsed();
                authInput.setEnabled(true);
                resendButton.setEnabled(false);
                startAuthTimer();
            } else if (i != 16032) {
                resendButton.setEnabled(true);
                errorInfoView.setText(R.string.mdn_fail_progress_desc);
            } else {
                errorInfoView.setText(String.format(CloudApplication.getInstance().getString(R.string.mdn_auth_retry_send_count_format), Long.valueOf(getHoursRoundedUp(phoneQuotaResult.getLimit()))));
                setInputEnabled(false);
            }
        }

        @Override // app.util3.CancelableTask
        public void onCancelled() {
            super.onCancelled();
            verifyTask = null;
        }
    }

    /** EditText 가 아닌 모든 하위 뷰에 키보드를 숨기는 터치 리스너를 등록한다. */
    public void attachHideKeyboardListeners(View view) {
        // EditText views are skipped so that touching the input does not close its own keyboard.
        // ViewGroups get the listener as well as their children, and setOnTouchListener replaces
        // any touch listener already set.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new ViewTouchListener(view));
        }
        // Recurses depth-first through every child, so the whole subtree is covered.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachHideKeyboardListeners(group.getChildAt(i));
            }
        }
    }

    /**
     * Adds whole hours from toHours plus one for any leftover part: 3600 gives 1, 3601 gives 2, 59
     * gives 1 and 0 gives 0. A negative leftover is not counted, so -1 gives 0.
     */
    public long getHoursRoundedUp(long seconds) {
        return TimeUnit.SECONDS.toHours(seconds) + (seconds % 3600 > 0 ? 1 : 0);
    }

    /**
     * Splits the seconds into minutes and remaining seconds and omits the minute part when it is
     * 0. For example, 75 becomes 1 + minute label + space + 15 + second label, while 45 becomes 45
     * + second label. The result fills the single argument of the remain-time format.
     */
    public final String formatRemainTime(long totalSeconds) {
        String format = getString(R.string.mdn_remain_time_format_and);
        Object[] args = new Object[1];
        long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
        long seconds = totalSeconds - TimeUnit.MINUTES.toSeconds(minutes);
        StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(minutes);
            sb.append(getString(R.string.cal_minute_and));
            sb.append(" ");
        }
        sb.append(seconds);
        sb.append(getString(R.string.cal_second));
        args[0] = sb.toString();
        return String.format(format, args);
    }

    /**
     * Whatever the flag, this clears and disables the input, disables confirm and stops the
     * countdown, which also resets timerRunning. The flag only decides whether resend is enabled,
     * so setInputEnabled(true) leaves the user able only to resend.
     */
    public void setInputEnabled(boolean flag) {
        authInput.setText("");
        authInput.setEnabled(false);
        stopAuthTimer();
        resendButton.setEnabled(flag);
        confirmButton.setEnabled(false);
    }

    public final void clearErrorInfo() {
        errorInfoView.setText("");
    }

    public final void requestVerify() {
        // Focus is cleared first; after that, nothing happens unless the countdown is running.
        authInput.clearFocus();
        if (timerRunning) {
            // When this check returns true, an error toast is shown and no task is built.
            if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
                CloudToast.showToast(CollectionUtil.getErrorMessage(99, (String) null), Toast.LENGTH_SHORT);
                return;
            }
            String authCode = authInput.getText().toString().trim();
            // Codes shorter than 6 characters after trimming get a hint instead of a request; for
            // example, 12345 stops here.
            if (authCode.length() < 6) {
                errorInfoView.setText(R.string.mdn_check_auth_number_desc);
            } else {
                // Requires this fragment to be an MdnVerifyFragment; any other subclass throws
                // ClassCastException here. The new task replaces verifyTask2 before stopAndReturn
                // is called on it.
                MdnVerifyFragment fragment = (MdnVerifyFragment) this;
                fragment.verifyTask2 = new MdnVerifyTask(fragment, phoneNumber, requestId, authCode);
                fragment.verifyTask2.stopAndReturn();
            }
        }
    }

    public final void startAuthTimer() {
        // Stopping first cancels any earlier timer, so two countdowns never tick into the same
        // views.
        stopAuthTimer();
        errorInfoView.setText(R.string.mdn_auth_send_desc);
        remainTimeView.setVisibility(View.VISIBLE);
        // Shows the full 60 seconds at once instead of waiting for the first tick.
        remainTimeView.setText(formatRemainTime(AUTH_VALID_MILLIS / TimeUnit.SECONDS.toMillis(1)));
        this.countDownTimer = new CountDownTimer(AUTH_VALID_MILLIS, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTimeView.setText(formatRemainTime(millisUntilFinished / TimeUnit.SECONDS.toMillis(1)));
                // Compares whole seconds. With 60000 and 20000 ms the limit is 40, so resend turns
                // on from the tick where 40 or fewer seconds remain and then stays on.
                if (millisUntilFinished / 1000 <= (AUTH_VALID_MILLIS - RESEND_WAIT_MILLIS) / 1000) {
                    resendButton.setEnabled(true);
                }
            }

            @Override
            public void onFinish() {
                // On expiry the input is emptied and disabled, and stopAuthTimer then nulls the
                // timer and resets timerRunning, so requestVerify ignores later taps. Resend keeps
                // the state onTick gave it.
                errorInfoView.setText(R.string.mdn_auth_expired_valid_time_desc);
                authInput.setEnabled(false);
                authInput.setText("");
                stopAuthTimer();
            }
        };
        this.countDownTimer.start();
        // Set only after start, so requestVerify accepts codes once the countdown exists.
        timerRunning = true;
    }

    public final void stopAuthTimer() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
            this.countDownTimer = null;
        }
        // The remaining-time text and timerRunning are reset even when no timer was set, so
        // repeated calls are harmless.
        remainTimeView.setText("");
        timerRunning = false;
    }

    @Override // app.ui.base.list.BaseFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authRepository = PushApiProvider.providePushApi(((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule);
    }

    @Override // app.ui.base.list.BaseFragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_auth, container, false);
    }

    @Override // app.ui.base.list.BaseFragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String defaultPhone = "";
        // Missing arguments fall back to an empty phone number, request id 0 and no review popup.
        this.phoneNumber = arguments != null ? arguments.getString("EXTRA_PHONE_NUMBER", defaultPhone) : defaultPhone;
        long defaultId = 0;
        this.requestId = arguments != null ? arguments.getLong("EXTRA_REQUESTED_CHECK_ID", defaultId) : defaultId;
        this.showReviewPopupIfSucceed = arguments != null ? arguments.getBoolean("extra_show_review_popup_if_succeed", false) : false;
        TextView mainDesc = (TextView) view.findViewById(R.id.main_desc);
        this.resendButton = (TextView) view.findViewById(R.id.left_white_btn);
        this.confirmButton = (TextView) view.findViewById(R.id.right_orange_btn);
        this.authInput = (EditText) view.findViewById(R.id.auth_input);
        // TYPE_CLASS_NUMBER brings up a numeric keypad for the code.
        this.authInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.remainTimeView = (TextView) view.findViewById(R.id.remain_time);
        mainDesc.setText(String.format(getString(R.string.mdn_recive_number_format_and), PhoneNumbers.formatPhoneNumber(this.phoneNumber)));
        this.resendButton.setOnClickListener(this.clickListener);
        this.resendButton.setText(R.string.mdn_auth_resend);
        this.resendButton.setEnabled(false);
        this.confirmButton.setOnClickListener(this.clickListener);
        this.confirmButton.setText(R.string.mdn_auth_progress);
        this.confirmButton.setEnabled(false);
        // Called after the buttons and input are found, so every non-EditText view in the tree,
        // buttons included, hides the keyboard on touch.
        attachHideKeyboardListeners(view);
        this.authInput.addTextChangedListener(new AuthCodeWatcher(this));
        this.authInput.setOnEditorActionListener((textView, actionId, event) -> {
            // Empty input is ignored. Returning false lets the default action run too.
            if (actionId == EditorInfo.IME_ACTION_DONE && authInput.getEditableText().length() > 0) {
                requestVerify();
            }
            return false;
        });
        this.errorInfoView = (TextView) view.findViewById(R.id.error_info_text);
        this.smsReceiver = new SmsReceiver2();
        // Listens for the SMS retriever broadcast action; the receiver's listener is an
        // SmsRetrievedListener holding this fragment.
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        intentFilter.setPriority(10200);
        this.smsReceiver.listener = new SmsRetrievedListener(this);
        getActivity().registerReceiver(this.smsReceiver, intentFilter);
        // A check id above 0 starts the countdown right away. With the default 0, the countdown
        // starts only from a later startAuthTimer call, such as after a successful quota request.
        if (this.requestId > 0) {
            startAuthTimer();
        }
    }

    @Override // app.ui.base.list.BaseFragment
    public void onDestroyView() {
        // All cleanup runs before super.onDestroyView: the keyboard is hidden, the receiver is
        // unregistered, the countdown is stopped and any pending quota task is cancelled.
        BaseFragment.hideKeyboard(getActivity());
        if (this.smsReceiver != null) {
            getActivity().unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        }
        stopAuthTimer();
        // verifyTask is an AsyncTask through CancelableTask; cancelling it lets its onCancelled
        // clear the field.
        AsyncTask asyncTask = this.verifyTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDestroyView();
    }
}
