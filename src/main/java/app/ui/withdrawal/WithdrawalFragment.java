package app.ui.withdrawal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.auth.CloudAuthManager;
import app.base.activity.Titled;
import app.di.activities.AppComponent;
import app.net.task.ApiResult;
import app.settings.base.BaseSettingFragment;
import app.toast.CloudToast;
import e.a.a.b.a.support.ExecutableTask;
import membership.api.DestroyUserApi;

/**
 * Leave-the-service page. Once the user confirms the notice, the account is deleted on the server
 * (DestroyUser with the login id), the app logs out and the home screen is reset. A failure shows
 * the error code.
 */
public class WithdrawalFragment extends BaseSettingFragment implements Titled {
    public CheckBox agreeCheck;
    public View withdrawButton;
    public Object accountInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        this.accountInfo = component.stateProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_withdrawal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.agreeCheck = (CheckBox) view.findViewById(R.id.cb_fragment_withdrawal_agree);
        this.withdrawButton = view.findViewById(R.id.btn_fragment_withdrawal);
        this.withdrawButton.setEnabled(false);
        this.agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                WithdrawalFragment.this.withdrawButton.setEnabled(checked);
            }
        });
        this.withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawalFragment.this.withdraw();
            }
        });
    }

    public final void withdraw() {
        final String loginId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getSsoLoginId();
        this.withdrawButton.setEnabled(false);
        ExecutableTask<Void, Void, OperationResult> task = new ExecutableTask<Void, Void, OperationResult>() {
            @Override
            public OperationResult doInBackground(Void... params) {
                DestroyUserApi api = new DestroyUserApi(loginId);
                api.run();
                ApiResult status = api.response != null ? api.response : new ApiResult(101, null);
                if (status.code != 0) {
                    return new OperationResult(status);
                }
                // The account is gone on the server: log out here as the account page does. The server refuses
                // the removed user's logout, so it runs in background mode, which still ends the SSO login.
                ((CloudAuthManager) WithdrawalFragment.this.accountInfo).checkAndRefresh(true, false, true);
                return new OperationResult(status);
            }

            @Override
            public void onPostExecute(OperationResult result) {
                super.onPostExecute(result);
                ApiResult r = result.result;
                if (r.code == 0) {
                    HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.RESET);
                } else {
                    CloudToast.showErrorCode(r.code, r.message);
                    if (WithdrawalFragment.this.agreeCheck != null) {
                        WithdrawalFragment.this.withdrawButton.setEnabled(WithdrawalFragment.this.agreeCheck.isChecked());
                    }
                }
            }
        };
        task.executeDefault();
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawalFragment.this.finishPage();
            }
        });
    }

    @Override
    public String getTitle() {
        return this.getResString(R.string.leave_fennedex);
    }

    @Override
    public String getStatName() {
        return "setting.withdrawal";
    }
}
