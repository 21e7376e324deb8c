/*
 * Shows the single-sign-on screen in one of two modes, chosen by the "layout" intent extra. In one
 * mode it lists the accounts stored in the SSOInterface token database. In the other it checks the
 * host's TLS certificate and hostname in SslCheckTask, then loads a main SSOWebView. Each account
 * row built by addAccountViews carries an AccountViewHolder, so touch listeners can act on the
 * chosen token; the logout confirm listener rebuilds the list afterwards. In web mode, page
 * callbacks arrive through handleCallback, which either starts the device-account permission and
 * chooser flow or posts a SubWebViewTask that opens or closes the sub web view and reports to the
 * main page through JavaScript. Helpers set resultCode and resultReady, closeActivity finishes the
 * screen, and onDestroy hands the outcome to the callback taken from
 * SSOInterface.pendingWebViewCallback.
 */
package tid.sktelecom.ssolib;

import com.skt.prod.cloud.R;
import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sso.auth.WebViewMainCallback;
import app.sso.auth.WebViewTaskCallback;
import app.sso.auth.CloseWebViewClickListener;
import app.sso.auth.GoogleAccountInfoRunnable;
import app.sso.auth.IdPwLoginClickListener;
import app.sso.auth.NewIdClickListener;
import app.sso.auth.ShowPopupClickListener;
import app.sso.auth.ChannelIdLoginClickListener;
import app.sso.auth.TrustingHostnameVerifier;
import app.sso.auth.SsoLog;
import app.sso.auth.SsoConfig;
import app.sso.auth.LoadingView;
import app.sso.auth.PopupDialog;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.PinnedTrustManager;
import app.sso.auth.AccountSelectTouchListener;
import app.sso.auth.LogoutTouchListener;
import sso.http.HttpRequester;
import j0.a.a.sso_storage.EncryptedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import tid.sktelecom.ssolib.http.SSOWebView;
import tid.sktelecom.ssolib.model.SSOToken;
import tid.sktelecom.ssolib.model.WebViewDefault;
import tid.sktelecom.ssolib.model.WebViewSocialLogin;
import tid.sktelecom.ssolib.model.WebViewType;

public class SSOActivity extends Activity
{
    /**
     * Passed unchanged as the second argument to resultListener in onDestroy, next to resultCode.
     */
    public String callResult;
    /**
     * Random code stored by checkAccountPermission; onRequestPermissionsResult ignores any answer
     * whose request code differs from it.
     */
    public int permissionRequestCode = 0;
    /**
     * Copied from the static SSOInterface.pendingWebViewCallback in onCreate. It is the only
     * receiver of this screen's outcome, and is called once in onDestroy.
     */
    public SSOInterface.WebViewCallback resultListener = null;
    public String tmapId;
    public String linkChannelName;
    public String linkChannelId;
    public String serviceKey;
    public boolean linkIsRealName;
    /**
     * Latest snapshot of stored tokens, reloaded on every showAccountList call so the rows match
     * the database after a logout.
     */
    public ArrayList<SSOToken> tokens;
    /**
     * Launching intent. Later reads of its extras (param, mergeLoginID, isRealName and others) all
     * go through this field, so it must be set before showAccountList or the logout listener runs.
     */
    public Intent intent;
    // Activity results
    public String resultCode; //CANCEL, ID_PW_LOGIN, NO TOKENS, SSL_VERIFY_FAIL
    /**
     * Gate for reporting non-CANCEL results: onDestroy calls resultListener with resultCode only
     * when this is true. A CANCEL result is reported regardless.
     */
    public boolean resultReady = false;
    /**
     * Static, so it outlives this instance. The loading dialog's cancel handler sets it, and
     * showAccountList clears it. The logout callback checks it before changing tokens or the next
     * button.
     */
    public static boolean cancelled;

    public Context context;
    /**
     * Kept so closeActivity and onDestroy can cancel a TLS check that is still running.
     * onPostExecute clears it before closing.
     */
    public SslCheckTask task;
    public LoadingView loadingDialog;
    public PopupDialog alertDialog;

    /**
     * Number of account rows added by addAccountViews since the last showAccountList reset it to
     * zero.
     */
    public int accountCount = 0;
    /**
     * Makes the one-time text formatting and listener wiring at the end of showAccountList run
     * only on its first call. This matters because onResume calls showAccountList again, and
     * String.format on already formatted text would not find its placeholder.
     */
    public boolean viewsInitialized = false;

    /**
     * Null when the "layout" extra matches neither code; onCreate then closes at once. onResume
     * and the loading dialog's cancel handler branch on this value.
     */
    public LayoutType layoutType;
    public SSOWebView mainWebView = null, subWebView = null;
    public RelativeLayout webViewMainLayout, webViewSubLayout;
    public TextView subWebViewTitle;
    /**
     * Set to NAVER_ACCOUNT by handleCallback before the account flow starts. chooseAccount reads
     * its packageName as the device account type to look for, so it must be non-null by then.
     */
    public AccountType accountType;

    private static final String TAG = "_SSOLib_";

    /**
     * Shared by popups whose cancel button should only close the dialog. Exceptions from
     * dismissing a dialog whose window is gone are logged, not thrown.
     */
    public View.OnClickListener popupCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                SsoLog.logDebug("BadToken ,e=" + e.getMessage());
            }
        }
    };

    // 로그아웃 확인 팝업의 확인 버튼: 로그아웃 요청 후 계정 목록을 갱신
    public View.OnClickListener logoutConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                SsoLog.logDebug("BadToken ,e=" + e.getMessage());
            }
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                SsoLog.logDebug("BadToken ,e=" + e.getMessage());
            }

            // The "param" extra is handed unchanged to SSOInterface.logout together with
            // serviceKey.
            HashMap param = (HashMap) intent.getSerializableExtra("param");
            SSOInterface.logout(context, param, serviceKey, false, false, new SSOInterface.ResultCallback() {
                @Override
                public void onResult(HashMap<String, String> result) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        SsoLog.logDebug("BadToken ,e=" + e.getMessage());
                    }

                    // If the user cancelled the loading dialog meanwhile, the local token and the
                    // button are left alone, but the token-count check below still runs.
                    if (!SSOActivity.cancelled) {
                        // The local token is deleted and a sync with argument 2 is requested
                        // whenever "error" is missing or not "0". A result whose error is exactly
                        // "0" leaves the database untouched.
                        if (result.get("error") == null || !"0".equals(result.get("error"))) {
                            SSOInterface.getDBHandler(context).deleteToken(serviceKey, false);
                            SSOInterface.getSyncTokenTask(context).requestSync(2, serviceKey);
                        }

                        // Fewer than three stored tokens re-enables the next button. Its new
                        // handler ends the screen with ID_PW_LOGIN so the caller can start an
                        // id/password login.
                        if (SSOInterface.getDBHandler(context).countTokens() < 3) {
                            Button nextButton = (Button) findViewById(R.id.ssolib_sso_login_btn_next);
                            nextButton.getBackground().setAlpha(255);
                            nextButton.setEnabled(true);
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resultCode = "ID_PW_LOGIN";
                                    markResultReady();
                                    closeActivity();
                                }
                            });
                        }
                    }

                    // With no tokens left, the screen closes with NO TOKENS. Otherwise the list is
                    // rebuilt so the removed account disappears.
                    if (SSOInterface.getDBHandler(context).countTokens() < 1) {
                        resultCode = "NO TOKENS";
                        markResultReady();
                        closeActivity();
                    } else {
                        showAccountList();
                    }
                }
            });
        }
    };

    /**
     * The code values match the integer "layout" intent extra: 0 picks the account list and 1 the
     * web view.
     */
    public enum LayoutType {
        SELECT_ACCOUNT(0),
        WEBVIEW(1);

        public int code;

        LayoutType(int code) {this.code = code;}
    }

    /**
     * Only REAL_NAME_SERVICE and NON_REAL_NAME_SERVICE are ever assigned by showAccountList.
     */
    public enum ServiceType {
        REAL_NAME_SERVICE, // 0
        NON_REAL_NAME_SERVICE, // 1
        MERGE_LOGIN, // 2
        ACCOUNT_MANAGE, // 3
        NONE;
    }

    /**
     * Set as the tag of both the row's tappable area and its logout icon, so their touch listeners
     * can get the token and the row's text views.
     */
    public class AccountViewHolder {
        public SSOToken token;
        public TextView titleView;
        public TextView subTitleView;
        public ImageView removeButton;
    }

    /**
     * packageName is matched against Account.type and passed as the allowed-type filter to the
     * account chooser.
     */
    public enum AccountType {
        GOOGLE_ACCOUNT("google", "com.google"), NAVER_ACCOUNT("naver", "com.nhn.android.naveraccount");
        public String key;
        public String packageName;

        AccountType(String key, String packageName){
            this.key = key;
            this.packageName = packageName;
        }
    }

    /**
     * Sets up the loading dialog, reads the link-channel extras, then branches on the "layout"
     * extra. The list branch builds rows at once. The web branch only starts SslCheckTask, and
     * showWebView runs later from its onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SsoLog.logDebug(">>>>>>> Activity onCreate <<<<<<<");

        setContentView(R.layout.activity_sso);

        context = this;
        // Read once here. Replacing the static field later does not change which callback this
        // instance reports to.
        resultListener = SSOInterface.pendingWebViewCallback;

        // The cancel handler is attached only when the dialog is first created here.
        if(loadingDialog == null){
            loadingDialog = new LoadingView(context);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    try
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.dismiss();

                            // Marks any in-flight key request to stop and clears the static
                            // reference, so the request's result is dropped instead of reaching
                            // this screen.
                            HttpRequester h = SSOInterface.keyRequest;
                            if(h != null){
                                h.stopRequested = true; //just mark as finish request
                                SSOInterface.keyRequest = null; //force to finish HttpRequester
                            }

                            SSOActivity.cancelled = true;

                            // Only the web layout closes on cancel. In the list layout the cancel
                            // just stops the work and leaves the list on screen.
                            if (layoutType == LayoutType.WEBVIEW) {
                                closeActivity();
                            }
                        }
                    } catch (Exception e) {
                        SsoLog.logDebug("BadToken ,e=" + e.getMessage());
                    }
                }
            });
        }

        intent = this.getIntent();
        if(intent == null){
            closeActivity();
        }
        else
        {
            tmapId = intent.getStringExtra("tmapID");
            linkChannelName = intent.getStringExtra("linkChannelName");
            linkChannelId = intent.getStringExtra("linkChannelID");
            linkIsRealName = intent.getBooleanExtra("linkIsRealName", false);

            // Defaults to -1 when the extra is absent. That matches neither LayoutType code, so
            // layoutType becomes null and the final else branch closes the screen.
            int layout = intent.getIntExtra("layout", -1);
            layoutType = (layout == LayoutType.SELECT_ACCOUNT.code) ? LayoutType.SELECT_ACCOUNT : (layout == LayoutType.WEBVIEW.code) ? LayoutType.WEBVIEW : null;

            if (layoutType != null && layoutType.code == LayoutType.SELECT_ACCOUNT.code) { //Account List

                ImageView imageView = (ImageView)findViewById(R.id.ssolib_imageview_navi);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        resultCode = "CANCEL";
                        markResultReady();
                        closeActivity();
                    }
                });

                showAccountList();

            } else if (layoutType != null && layoutType.code == LayoutType.WEBVIEW.code) { // WebView

                try
                {
                    if (loadingDialog != null) {
                        loadingDialog.showWithColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    SsoLog.logDebug("BadToken ,e=" + e.getMessage());
                }

                // The TLS check needs the bare host URL, while path and parameter are passed on so
                // the page URL can be built after the check succeeds.
                String host = SsoConfig.getHostUrl();
                String path = intent.getStringExtra("url");
                String parameter = intent.getStringExtra("parameter");
                task = new SslCheckTask();
                task.execute(new String[]{host, path, parameter});

                // Android O(API:26) 이상 버전 Autofill 기능 비활성화
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                }
            } else {
                // Reached for a null layoutType, so no view is set up.
                closeActivity();
            }
        }
    }

    /**
     * Handles only the GET_ACCOUNTS request made by checkAccountPermission. Only the first
     * GET_ACCOUNTS entry is used; it returns right after.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // Rejects results for any request code other than the one stored by
            // checkAccountPermission.
            if (requestCode != permissionRequestCode) {
                return;
            }

            // Empty or mismatched arrays arrive, for example, when the request is interrupted;
            // they are logged and ignored.
            if (grantResults.length <= 0 || grantResults.length != permissions.length) {
                SsoLog.logCaller();
                SsoLog.log(SsoLog.Level.DEBUG, TAG, "onRequestPermissionsResult is not valid.");
                return;
            }

            for (int i = 0; i < grantResults.length; i++) {
                if (!Manifest.permission.GET_ACCOUNTS.equalsIgnoreCase(permissions[i])) {
                    continue;
                }

                SsoLog.logCaller();
                SsoLog.log(SsoLog.Level.DEBUG, TAG, "Get permission : " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    chooseAccount();
                } else {
                    // On denial, only the NAVER_ACCOUNT flow closes the sub web view, through the
                    // same "closeWebview" path as the back key.
                    if (accountType == AccountType.NAVER_ACCOUNT) {
                        handleCallback("closeWebview", "closeWebview");
                    }
                }
                return;
            }
        } catch (Exception e) {
            SsoLog.logCaller();
            SsoLog.log(SsoLog.Level.ERROR, TAG, e.toString());
        }
    }

    /**
     * Rebuilds the account screen from the token database. It resets every optional section to
     * GONE, shows the header matching the extras, then adds rows through addAccountViews. A token
     * whose loginID equals mergeLoginID goes into realNameResults and every other token into
     * nonRealNameResults, whatever its realYN. Rows for the first list are added first and are
     * always clickable.
     */
    public final void showAccountList() {
        String mergeLoginID = intent.getStringExtra("mergeLoginID");
        boolean isRealName = intent.getBooleanExtra("isRealName", false);
        boolean isIdPwLogin = intent.getBooleanExtra("isIdPwLogin", false);			//아이디 + 비밀번호 로그인
        boolean isChannelLogin = intent.getBooleanExtra("isChannelLogin", false);	//채널아이디 로그인
        String visibleType = intent.getStringExtra("visibleType");
        String appName = intent.getStringExtra("app_name");

        // Fetched on every call, including from onResume and after a logout, so the rows match the
        // database.
        tokens = SSOInterface.getDBHandler(context).getSsoTokens();
        SsoLog.logDebug("SELECT ACCOUNT from DB token count=" + tokens.size());
        accountCount = 0;
        // Clears the cancel flag a previous loading dialog may have set, so a later logout
        // callback can act again.
        cancelled = false;

        // An empty database ends the screen with NO TOKENS and sets resultReady directly, so
        // onDestroy reports it.
        if (tokens.size() == 0) { // Account 가 존재하지 않을 때
            resultCode = "NO TOKENS";
            resultReady = true;
            closeActivity();
            return;
        }
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ssolib_layout_account_list_body);
        // Old rows are removed first because this method runs again on resume and after logout,
        // and would otherwise add duplicates.
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }

        // Layout 초기화
        findViewById(R.id.ssolib_layout_login).setVisibility(View.VISIBLE);
        findViewById(R.id.ssolib_layout_channel_info_login).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_bottom_desc_1).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_top_desc_account_manage).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_cancel_next).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_top_desc_merge).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_other_id_login).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_top_desc_real_name_service).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_bottom_desc_2).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_channel_id_login).setVisibility(View.GONE);
        findViewById(R.id.ssolib_layout_top_desc_non_real_name_service).setVisibility(View.GONE);

        RelativeLayout ssoLoginLayout = (RelativeLayout) findViewById(R.id.ssolib_layout_sso_login);
        // A missing or empty visibleType is treated as "S1".
        if (visibleType == null || "".equalsIgnoreCase(visibleType)) {
            visibleType = "S1";
        }

        ArrayList<SSOToken> realNameResults = new ArrayList<SSOToken>();
        ArrayList<SSOToken> nonRealNameResults = new ArrayList<SSOToken>();
        int realNameCount = 0;
        int nonRealNameCount = 0;
        // Example: tokens A(Y), B(N), C(Y) give realNameCount 2 and nonRealNameCount 1. Any realYN
        // other than Y, in any case, counts as non-real-name.
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).getRealYN().equalsIgnoreCase("Y")) {
                realNameCount++;
            } else {
                nonRealNameCount++;
            }

            // The split is by loginID, not by realYN: only a token matching mergeLoginID goes to
            // realNameResults.
            if (mergeLoginID != null && mergeLoginID.equals(tokens.get(i).getLoginID())) {
                realNameResults.add(tokens.get(i));
            } else {
                nonRealNameResults.add(tokens.get(i));
            }
        }

        // linkChannel 연동이 포함 되어 있다면, linkChannel 의 실명 여부로 판단.
        if(linkChannelId != null) {
            // With a link channel, its own real-name flag replaces the "isRealName" extra for
            // every decision below.
            isRealName = linkIsRealName;
        }

        ServiceType serviceType;
        if(isRealName) { // 실명 서비스
            serviceType = ServiceType.REAL_NAME_SERVICE;
        } else { // 비실명 서비스
            serviceType = ServiceType.NON_REAL_NAME_SERVICE;
        }

        // Header choice follows this priority: id/password login, then merge login, then link
        // channel, then real-name or non-real-name service.
        if (isIdPwLogin) {
            findViewById(R.id.ssolib_layout_top_desc_account_manage).setVisibility(View.VISIBLE);
            findViewById(R.id.ssolib_layout_cancel_next).setVisibility(View.VISIBLE);
        } else if (mergeLoginID != null) {
            findViewById(R.id.ssolib_layout_top_desc_merge).setVisibility(View.VISIBLE);
        } else if(linkChannelId != null) {
            findViewById(R.id.ssolib_layout_login).setVisibility(View.GONE);
            findViewById(R.id.ssolib_layout_channel_info_login).setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.ssolib_textview_link_channel_name);
            TextView loginDescriptionView = findViewById(R.id.ssolib_textview_login_description_8);
            String format_channel_login_info = textView.getText().toString();
            String format_channel_link_info = loginDescriptionView.getText().toString();
            if(!TextUtils.isEmpty(linkChannelName)){
                // Example: a 20-character name shows as its first 17 characters plus "..." in the
                // description and its first 13 plus "..." on the button. Names within those limits
                // are shown whole.
                String display_linkChannelName_1 = linkChannelName.length() > 17 ? linkChannelName.substring(0,17) + "..." : linkChannelName; // 설명 가운데 포함되어 나오는 채널 이름.
                String display_linkChannelName_2 = linkChannelName.length() > 13 ? linkChannelName.substring(0,13) + "..." : linkChannelName; // Button 에 적용 되어 나오는 채널 이름.
                textView.setText(String.format(format_channel_login_info, display_linkChannelName_2));
                loginDescriptionView.setText(String.format(format_channel_link_info, display_linkChannelName_1));
            } else {
                // 만약 linkChannelName 이 비어 있을 때, linkChannelName 값 대신, text 삽입.
                textView.setText(String.format(format_channel_login_info, getString(R.string.ssolib_alternative_channel_name)));
                loginDescriptionView.setText(String.format(format_channel_link_info, getString(R.string.ssolib_alternative_channel_name)));
            }
        } else if(isRealName) {
            findViewById(R.id.ssolib_layout_top_desc_real_name_service).setVisibility(View.VISIBLE);
        } else if(!isRealName) {
            findViewById(R.id.ssolib_layout_top_desc_non_real_name_service).setVisibility(View.VISIBLE);
        }

        // The bottom sections are hidden for id/password login. Real-name services stack the
        // other-id option vertically; other services lay it out horizontally with a 29dp top
        // margin.
        if (!isIdPwLogin) {
            if (serviceType == ServiceType.REAL_NAME_SERVICE) {
                ///////////////////실명 서비스/////////////////////
                if (realNameCount == 0) {
                    findViewById(R.id.ssolib_layout_bottom_desc_1).setVisibility(View.VISIBLE);
                }
                if (mergeLoginID == null) {
                    findViewById(R.id.ssolib_layout_bottom_desc_2).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.ssolib_layout_other_id_login).setVisibility(View.VISIBLE);
            } else {
                ///////////////////비실명 서비스block/////////////////////
                LinearLayout _layout = (LinearLayout) findViewById(R.id.ssolib_layout_other_id_login);
                _layout.setOrientation(LinearLayout.HORIZONTAL);
                _layout.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // dpToPx scales by screen density; at a density of 2.0, 29dp gives 58 pixels.
                layoutParams.setMargins(0, (int) dpToPx(this, 29),0,0);
                _layout.setLayoutParams(layoutParams);
            }

            // The channel-id login option shows only for a plain login, with neither a merge id
            // nor a link channel.
            if (isChannelLogin && mergeLoginID == null && linkChannelId == null) {
                findViewById(R.id.ssolib_layout_channel_id_login).setVisibility(View.VISIBLE);
            }
        }

        // The merge account is listed first. For a real-name service only a Y token passes the
        // filter; otherwise the filter uses that token's own realYN, so it always shows.
        if (realNameResults.size() > 0) {
            if(serviceType == ServiceType.REAL_NAME_SERVICE) {
                addAccountViews(realNameResults, true, "Y");
            } else {
                addAccountViews(realNameResults, true, realNameResults.get(0).getRealYN());
            }
        }

        SsoLog.logDebug("SELECT ACCOUNT isRealName=" + isRealName + ", visiableType=" + visibleType);

        // These row calls use only nonRealNameResults. The branches differ in which realYN values
        // they pass and whether rows are clickable.
        if (isIdPwLogin) {
            if (realNameCount > 0) {
                addAccountViews(nonRealNameResults, false, "Y");
            }
            if (nonRealNameCount > 0) {
                addAccountViews(nonRealNameResults, false, "N");
            }
        } else if(realNameCount == 0 || nonRealNameCount == 0) {
            if (realNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "Y");
            }
            if (nonRealNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "N");
            }
        } else if (isRealName && visibleType.equalsIgnoreCase("S2")) {
            if (realNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "Y");
            }
            if (nonRealNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "N");
            }
        } else if(isRealName && visibleType.equalsIgnoreCase("S1")){
            if (realNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "Y");
            }
        } else if (!isRealName) {
            if (realNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "Y");
            }
            if (nonRealNameCount > 0) {
                addAccountViews(nonRealNameResults, true, "N");
            }
        }

        // Text Color 값 지정
        if(!viewsInitialized) {
            // Each format call fills a placeholder in the layout text with appName. That is why
            // this block must run once: a second pass would format already formatted text.
            TextView pastLoginTextView = (TextView) findViewById(R.id.ssolib_textview_login_description_3); // TextView(접근한 사이트) 의 Text 부분의 시작~끝 까지의 String 을 가져 옴
            String text = pastLoginTextView.getText().toString();
            setColoredText(pastLoginTextView, text, "T아이디 3개",0xffed1f46); // pastLoginTextView text(TextView의 Text 전체) 내부에 애플리케이션을 구분하는 String 을 가져 와서, pastLoginTextView text의 Text 중 해당 문구만 색상 변경.

            TextView loginDescriptionView = (TextView) findViewById(R.id.ssolib_textview_login_description_2);
            loginDescriptionView.setText(String.format(loginDescriptionView.getText().toString(), appName));
            setColoredText(loginDescriptionView,loginDescriptionView.getText().toString(), "본인 확인으로",0xffed1f46);

            TextView linkChannelButton = (TextView) findViewById(R.id.ssolib_btn_channel_id_login);
            linkChannelButton.setText(String.format(linkChannelButton.getText().toString(), appName));

            if(mergeLoginID != null) {
                TextView mergedLoginView = (TextView) findViewById(R.id.ssolib_textview_login_description_4);
                mergedLoginView.setText(String.format(mergedLoginView.getText().toString(), appName));
            }

            // Listener 설정
            Button closeButton = (Button)findViewById(R.id.ssolib_sso_login_btn_cancel);
            // These listeners take the activity itself, so they can set resultCode and close the
            // screen.
            closeButton.setOnClickListener(new IdPwLoginClickListener(this));
            findViewById(R.id.ssolib_textview_other_id_login).setOnClickListener(new NewIdClickListener(this));
            findViewById(R.id.ssolib_imageview_login_guide).setOnClickListener(new ShowPopupClickListener(this));
            findViewById(R.id.ssolib_btn_channel_id_login).setOnClickListener(new ChannelIdLoginClickListener(this));
            ssoLoginLayout.setVisibility(View.VISIBLE);
            viewsInitialized = true;
        }
    }

    /**
     * Finds the device account whose type equals accountType.packageName. On API 26 and later the
     * system chooser returns the pick to onActivityResult. On older versions the first matching
     * account is taken directly and handed to GoogleAccountInfoRunnable on the UI thread.
     */
    public final void chooseAccount(){
        SsoLog.logCaller();
        SsoLog.log(SsoLog.Level.DEBUG, TAG, "chooseAccountIntent API version : " + Build.VERSION.SDK_INT);
        String accountName = null;

        // API 26 이상에서는 계정 선택 Intent 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // nextInt(Short.MAX_VALUE + 1) + 1 gives a code from 1 to 32768. onActivityResult
            // compares against this field to find the chooser's reply.
            chooseAccountRequestCode = new Random(System.currentTimeMillis()).nextInt(Short.MAX_VALUE + 1) + 1;
            // Passing only the account type restricts the chooser to accounts of that type.
            Intent chooseAccountIntent = AccountManager.newChooseAccountIntent( null, null, new String[]{accountType.packageName}, null, null, null, null);
            startActivityForResult(chooseAccountIntent, chooseAccountRequestCode);
        } else {
            try {
                // getAccounts on these versions needs the GET_ACCOUNTS grant that
                // checkAccountPermission ensures first.
                Account[] accounts = AccountManager.get(this).getAccounts();
                SsoLog.log(SsoLog.Level.DEBUG, TAG, ">>>>> accounts length:" + accounts.length);

                for(Account account : accounts){
                    SsoLog.log(SsoLog.Level.DEBUG, TAG, "name:" + account.name + ", type:" + account.type);

                    // Stops at the first account of the wanted type; later ones are ignored.
                    if(accountType.packageName.equals(account.type)){
                        accountName = account.name;
                        break;
                    }
                }
            } catch (Exception e) {
                SsoLog.log(SsoLog.Level.ERROR, TAG, e.getMessage());
            }

            // Nothing is sent when no matching account was found or the main web view has not been
            // created.
            if (mainWebView != null && !TextUtils.isEmpty(accountName)) {
                GoogleAccountInfoRunnable runnable = new GoogleAccountInfoRunnable(this);
                runnable.accountName = accountName;
                runOnUiThread(runnable);
            }
        }
    }

    /**
     * Goes straight to chooseAccount when GET_ACCOUNTS is granted or the platform predates API 23,
     * where install-time grants apply. Otherwise it asks at runtime, and
     * onRequestPermissionsResult resumes the flow.
     */
    public final void checkAccountPermission()
    {
        SsoLog.logCaller();
        SsoLog.log(SsoLog.Level.DEBUG, TAG, "loadAccountList");

        boolean grant = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            grant = (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);
        } else {
            grant = true;
        }

        if (grant) {
            chooseAccount();
        } else {
            SsoLog.logCaller();
            SsoLog.log(SsoLog.Level.DEBUG, TAG, "requestPermission");
            // nextInt(Short.MAX_VALUE) + 1 gives a code from 1 to 32767, stored so the reply can
            // be matched.
            permissionRequestCode = new Random(System.currentTimeMillis()).nextInt(Short.MAX_VALUE) + 1;

            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.GET_ACCOUNTS }, permissionRequestCode);
        }
    }

    /**
     * Set by chooseAccount on API 26 and later; onActivityResult handles only results carrying
     * this code.
     */
    public int chooseAccountRequestCode;
    /**
     * Receives the chooser's pick. It passes account name, type and a hashed device id to the main
     * page through setGoogleAccountInfo. A cancelled chooser with no data closes the NAVER_ACCOUNT
     * sub web view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == chooseAccountRequestCode)
        {
            // The chooser extras "authAccount" and "accountType" hold the picked account's name
            // and type.
            if(data != null) {
                Bundle bundle = data.getExtras();
                String accountName = bundle.getString("authAccount");
                // This local accountType string shadows the field of the same name for the rest of
                // the block.
                String accountType = bundle.getString("accountType");

                SsoLog.logCaller();
                SsoLog.log(SsoLog.Level.DEBUG, TAG, "Account Name: " + accountName + ", Account Type:" + accountType);

                if(!TextUtils.isEmpty(accountName)) {
                    // Without a stored "PREF_RSA_KID" value, nothing is sent to the page.
                    String kid = new EncryptedPreferences(context).getEncrypted("PREF_RSA_KID", "");
                    if (TextUtils.isEmpty(kid)) return;
                    // The id sent to the page is the SHA-256 hex of the stored kid with "TID"
                    // appended.
                    String ksuid = kid + "TID";
                    String uid = DeviceInfo2.sha256Hex(ksuid);
                    String type = "google";
                    if("com.nhn.android.naveraccount".equals(accountType)) type = "naver";

                    // Name, type and hash are placed inside single-quoted JavaScript string
                    // literals in the call.
                    mainWebView.loadUrl("javascript:setGoogleAccountInfo('" + accountName + "', '" + type + "', '" + uid + "');");
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // Reached only when no data came back and the result is RESULT_CANCELED.
                if (accountType == AccountType.NAVER_ACCOUNT) {
                    handleCallback("closeWebview", "closeWebview");
                }
            }
        }
    }

    /**
     * Takes exactly two strings, a callback type and its payload; a null array or null first or
     * second element returns early. "popupWebview" may divert into the device-account flow. Every
     * other case builds a WebViewType and posts SubWebViewTask to the UI thread.
     */
    public final void handleCallback(String... params)
    {
        if (params == null) {
            return;
        }
        if (params[0] == null) {
            return;
        }

        if (params[1] == null) {
            return;
        }

        // Any count other than two is ignored without a message.
        if (params.length == 2) {
            String callbackType = params[0];

            WebViewType webViewType;
            // For "popupWebview", if the payload asks for a web view callback and one of the
            // account apps it names is installed, the account permission flow runs instead of
            // opening a sub web view.
            if ("popupWebview".equals(callbackType)) {
                webViewType = new WebViewSocialLogin(callbackType, params[1]);
                if (webViewType.shouldWebViewCallback()) {
                    accountType = AccountType.NAVER_ACCOUNT;
                    Context context = this.context;
                    String[] packages = webViewType.getAccountApp();
                    boolean exist = false;
                    // getPackageInfo throws NameNotFoundException for an app that is not
                    // installed, so exist becomes true only when at least one listed package is
                    // present.
                    if(packages != null) {
                        PackageManager manager = context.getPackageManager();
                        for(String _package : packages) {
                            try {
                                manager.getPackageInfo(_package, PackageManager.GET_ACTIVITIES);
                                exist = true;
                                break;
                            } catch (PackageManager.NameNotFoundException ignored) {}
                        }
                    }
                    // Returns before SubWebViewTask, so no sub web view opens while the account
                    // flow runs.
                    if(exist){
                        checkAccountPermission();
                        return;
                    }
                }
            } else if ("callbackWebview".equals(callbackType)) {
                // "callbackWebview" is also parsed as a social login, so SubWebViewTask can
                // forward its result to the main page.
                webViewType = new WebViewSocialLogin(callbackType, params[1]);
            } else {
                webViewType = new WebViewDefault(callbackType, params[1]);
            }

            // Posted to the UI thread because callers may arrive from web view threads, while the
            // task changes views.
            runOnUiThread(new SubWebViewTask(webViewType));
        }
    }

    /**
     * Converts density-independent pixels with the display metrics of the given context.
     */
    public final float dpToPx(Context context, float valueInDp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Lets onDestroy report the current non-CANCEL resultCode.
     */
    public final void markResultReady() {
        this.resultReady = true;
    }

    /**
     * Uses the view's window token, so the view must be attached for the keyboard to close.
     */
    public final void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Main / Sub WebView 를 초기화하고 mainWebView 에 url 을 로드함.
     * @param url mainWebview 에서 접속 할, 서버 주소.
     * @param parameter 접속할 서버에 전달 할, 정보들.
     */
    public static void showWebView(SSOActivity activity, String url, String parameter)
    {
        // Views are looked up here rather than in onCreate because this runs only after the TLS
        // check passes.
        activity.webViewMainLayout = (RelativeLayout)activity.findViewById(R.id.ssolib_layout_webview_main);
        activity.webViewSubLayout = (RelativeLayout)activity.findViewById(R.id.ssolib_layout_webview_sub);

        ProgressBar progressBar = (ProgressBar)activity.findViewById(R.id.ssolib_webview_main_progressbar);

        activity.mainWebView = (SSOWebView)activity.findViewById(R.id.ssolib_webview_main);
        activity.subWebView = (SSOWebView)activity.findViewById(R.id.ssolib_webview_sub);

        activity.mainWebView.setProgressBar(progressBar);
        activity.subWebViewTitle = activity.findViewById(R.id.ssolib_sub_webview_title);

        // The main view reports page events through WebViewMainCallback and the sub view through
        // WebViewTaskCallback, both bound to this activity.
        activity.mainWebView.setCallback(new WebViewMainCallback(activity));
        activity.subWebView.setCallback(new WebViewTaskCallback(activity));

        ImageView imageView = activity.findViewById(R.id.ssolib_webview_close);
        imageView.setOnClickListener(new CloseWebViewClickListener(activity));

        // Example: url "U" with parameter "a=1" loads "U?a=1". A null or empty parameter leaves u
        // null.
        String u = null;
        if(parameter != null && !"".equals(parameter)){
            u = url + "?" + parameter;
        }

        SsoLog.logDebug("url = " + u);

        // With no parameter, the screen closes instead of loading a bare URL.
        if(u == null){
            activity.closeActivity();
        } else {
            activity.webViewMainLayout.setVisibility(View.VISIBLE);
            activity.mainWebView.loadUrl(u);
            try {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e) {
                SsoLog.logDebug("BadToken ,e=" + e.getMessage());
            }

        }
    }

    /**
     * Colors only the first occurrence of subText. If it is absent or null, the text is set
     * without any span.
     */
    public final void setColoredText (TextView textView, String textBlock, String subText, int color){
        textView.setText(textBlock, TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) textView.getText();

        if(subText != null) {
            // indexOf returns -1 for no match, which skips the span.
            int start = textBlock.indexOf(subText);
            if(start >= 0){
                span.setSpan(new ForegroundColorSpan(color), start, start + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    /**
     *
     * @param enabled Button 내용 클릭 유/무
     * @param realName 실명 유/무
     */
    public final void addAccountViews(ArrayList<SSOToken> tokenList, boolean enabled, String realName) {
        // The scroll view is given to each row's touch listeners.
        ScrollView scrollView = (ScrollView) findViewById(R.id.ssolib_scrollview);
        int mainTextColorRes = R.color.ssolib_color_text_white_gray01;
        int subTextColorRes = R.color.ssolib_color_text_grayd3_gray60;
        int mainBackgroundRes = R.drawable.ssolib_btn_login_realname;
        int subTextResId = R.string.ssolib_string_realid_y;
        int subTextRealResId = R.string.ssolib_string_realid_n;
        int subTextTmapResId = R.string.ssolib_string_tmapid;
        int btnLogoutRealResId = R.drawable.ssolib_btn_logout_realname;
        int btnLogoutNonRealResId = R.drawable.ssolib_btn_logout_non_realname;

        int background2Res = R.drawable.ssolib_btn_login_non_realname; //비실명 회원 배경
        int mainText2ColorRes = R.color.ssolib_color_gray_01; //비실명 회원 Text 색상
        int subText2ColorRes = R.color.ssolib_color_gray_60; //비실명 회원 Text 색상
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ssolib_layout_account_list_body);

        // Only tokens whose realYN equals realName, ignoring case, get a row. Each row is a
        // RelativeLayout holding a tappable text area on the left and a 44x50dp logout icon
        // aligned right.
        for (SSOToken token : tokenList){
            if (realName.equalsIgnoreCase(token.getRealYN())) {
                // Counts rows actually added, across all calls since showAccountList reset the
                // count.
                this.accountCount++;

                AccountViewHolder holder = new AccountViewHolder();
                holder.token = token;

                RelativeLayout layout = new RelativeLayout(this);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setPadding(0,0,0, (int) dpToPx(this,10));

                // Button 안의 Text 가 나오는 Layout
                LinearLayout minus = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpToPx(context,50),1);
                minus.setOrientation(LinearLayout.VERTICAL);

                params.setMargins(0, 0, (int)dpToPx(this,1), 0);
                minus.setLayoutParams(params);

                minus.setClickable(true);
                minus.setEnabled(enabled);

                // 실명 여부(text) 와 아이디(text)가 들어가는 Layout
                LinearLayout textLayout = new LinearLayout(this);
                textLayout.setOrientation(LinearLayout.VERTICAL);
                // The text area keeps a 44dp right margin so the text does not run under the
                // logout icon placed over the row's right edge.
                LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpToPx(context,50));

                // Button 안의 Text 영역에 대한 여백(margin) 값 지정.
                subParams.setMargins((int) dpToPx(this,13), (int) dpToPx(this,5), (int) dpToPx(this,44), (int) dpToPx(this,5));
                textLayout.setLayoutParams(subParams);

                TextView mainText = new TextView(this);
                mainText.setTypeface(Typeface.SANS_SERIF);
                mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                mainText.setClickable(false);
                mainText.setSingleLine();
                mainText.setEllipsize(TextUtils.TruncateAt.END);
                holder.titleView = mainText;

                TextView subText = new TextView(this);
                subText.setTypeface(Typeface.SANS_SERIF);
                subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                subText.setClickable(false);
                subText.setSingleLine();
                holder.subTitleView = subText;

                textLayout.addView(mainText);
                textLayout.addView(subText);
                minus.addView(textLayout);

                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(btnLogoutRealResId);
                imageView.setClickable(true);

                // Its 44dp width matches the text area's right margin.
                RelativeLayout.LayoutParams subParams2 = new RelativeLayout.LayoutParams((int)dpToPx(context,44), (int)dpToPx(context,50));
                subParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // Button 을 감싸고 있는 부분 가장 우측에 아래 imageView 위치 시킴.
                holder.removeButton = imageView;

                // Colors and strings are chosen from the token's own realYN, not from the realName
                // filter argument.
                boolean isRealName = token.getRealYN().equalsIgnoreCase("Y");

                // Button 에 들어가는 Text, 배경 색상 지정. ( isRealName 값은 실명 여부를 말하는데, 실명 값 Y 일 때의 배경 색, 비실명 값 N 일 때의 배경 색 변경.)
                mainText.setText(token.getLoginID());
                if (isRealName) {
                    minus.setBackgroundResource(mainBackgroundRes);
                    mainText.setTextColor(getResources().getColorStateList(mainTextColorRes));
                    subText.setTextColor(getResources().getColorStateList(subTextColorRes));
                    subText.setText(getString(subTextResId));
                    imageView.setImageResource(btnLogoutRealResId);
                } else {
                    minus.setBackgroundResource(background2Res);
                    mainText.setTextColor(getResources().getColorStateList(mainText2ColorRes));
                    subText.setTextColor(getResources().getColorStateList(subText2ColorRes));
                    subText.setText(getString(subTextRealResId));
                    imageView.setImageResource(btnLogoutNonRealResId);

                    setColoredText(subText, getString(subTextRealResId), getString(R.string.ssolib_string_realid_n_sub_change_color),0xffed1f46);
                }

                // tmapID 와 같은 계정일 때, 문구 및 Text 색상 변경
                if (this.tmapId != null && this.tmapId.equals(token.getLoginID())) {
                    // The tmapId subtitle replaces the real-name subtitle. For an N account part
                    // of it is colored again, because setText dropped the earlier span.
                    subText.setText(getString(subTextTmapResId));
                    if(token.getRealYN().equalsIgnoreCase("N")) {
                        setColoredText(subText, getString(subTextTmapResId), getString(R.string.ssolib_string_tmapid_sub_change_color), 0xffed1f46);
                    }
                }

                // The same holder is set on both views, so selection and logout listeners find the
                // same token.
                minus.setTag(holder);
                minus.setOnTouchListener(new AccountSelectTouchListener(this, isRealName, scrollView));

                // The logout listener shows the popup whose confirm button runs
                // logoutConfirmClickListener.
                imageView.setTag(holder);
                imageView.setOnTouchListener(new LogoutTouchListener(this, scrollView));

                minus.setContentDescription(mainText.getText()+", "+subText.getText() + "버튼, 더블 탭을 하면 로그인이 됩니다.");
                layout.addView(minus);
                imageView.setContentDescription("로그아웃 하기 버튼");
                layout.addView(imageView, subParams2);

                linearLayout.addView(layout);
            }
        }
    }

    /**
     * Shared exit path: it drops the popup and stops any running TLS check before finish, so no
     * callback touches the screen afterwards. Reporting happens later in onDestroy.
     */
    public final void closeActivity()
    {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            SsoLog.logDebug("BadToken ,e=" + e.getMessage());
        }

        // cancel(true) stops onPostExecute from running, so showWebView or a second close cannot
        // follow.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        try {
            // A visible sub web view is closed first; then the main page handles back through its
            // historyBack function; with no web view, the default back action runs.
            if(subWebView != null && webViewSubLayout.getVisibility() == View.VISIBLE){
                handleCallback("closeWebview", "closeWebview");
            } else if(mainWebView != null) {
                // Back in web mode never finishes the screen directly; the page decides.
                mainWebView.loadUrl("javascript:historyBack()");
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // On any failure, for example webViewSubLayout still null, falls back to the default
            // back action.
            super.onBackPressed();
        }

    }

    /**
     * Only logs the new configuration; the views are kept as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        SsoLog.logDebug(">>>>>>> Activity onConfigurationChanged <<<<<<<");

        if(newConfig != null){
            SsoLog.logDebug(newConfig.toString());
        }

    }

    /**
     * Releases dialogs, the task and view references, then reports exactly once. A missing
     * resultCode becomes CANCEL. CANCEL is always reported, while any other code is reported only
     * if resultReady was set.
     */
    @Override
    public void onDestroy()
    {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e) {
            SsoLog.logDebug("BadToken ,e=" + e.getMessage());
        }

        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }catch (Exception e) {
            SsoLog.logDebug("BadToken ,e=" + e.getMessage());
        }

        if(task != null){
            task.cancel(true);
            task = null;
        }

        // Only the references are cleared, so later code sees no web view.
        if(mainWebView != null){
            mainWebView = null;
        }
        if(subWebView != null){
            subWebView = null;
        }

        // Covers closing without any result, for example finishing from the system.
        if(resultCode == null || "".equals(resultCode)){
            resultCode = "CANCEL";
        }
        SsoLog.logDebug("mResultCode=" + resultCode + ", callResult=" + callResult);

        // CANCEL is reported even when resultReady was never set.
        if(resultCode.equals("CANCEL")){
            //resultCode가 CANCEL이면 모든 처리를 멈추고 resultCode, callResult 전달
            if(resultListener != null){
                resultListener.onResult("CANCEL", callResult);
            }
        } else {
            // Example: SSL_VERIFY_FAIL set in onPostExecute comes with markResultReady, so it is
            // reported; a code set without it is dropped silently.
            if(resultReady) {
                if (resultListener != null) {
                    resultListener.onResult(resultCode, callResult);
                }
            }
        }

        super.onDestroy();

        SsoLog.logDebug(">>>>>>> Activity onDestroy <<<<<<<");
    }

    /**
     * Any key press sets CANCEL first. A result assigned later, such as from a button or callback,
     * replaces it before onDestroy reads it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        resultCode = "CANCEL";
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the list on each resume so accounts changed while the screen was hidden show up; in
     * web mode nothing is reloaded.
     */
    @Override
    public void onResume() {
        if(layoutType == LayoutType.SELECT_ACCOUNT)
        {
            SsoLog.logDebug("onResume");
            showAccountList();
        }
        super.onResume();
    }

    /**
     * Takes host URL, page path and parameter, in that order. It checks the host's TLS setup in
     * the background, then either opens the web view or closes with SSL_VERIFY_FAIL.
     */
    public class SslCheckTask extends AsyncTask
    {
        public HttpsURLConnection connection;
        public String baseUrl;
        public String path;
        public String parameter;
        public InputStream inputStream;

        /**
         * Returns Boolean true when the host passed or was not HTTPS, and false on a hostname
         * mismatch or any exception.
         */
        @Override
        public Object doInBackground(Object[] params)
        {
            boolean errorFlag = false;
            baseUrl = (String)params[0];
            path = (String)params[1];
            parameter = (String)params[2];

            if(this.baseUrl.startsWith("https://")) {
                try {
                    // The pinned trust manager is used only by the second, HttpsURLConnection
                    // step.
                    TrustManager[] trustManagers = { new PinnedTrustManager() };
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustManagers, null);

                    URL url = new URL(this.baseUrl);

                    // The first connection uses the platform's default socket factory, only to get
                    // a session whose certificate can be hostname-checked.
                    SocketFactory sslSocketFactory = SSLSocketFactory.getDefault();
                    int port = url.getPort();
                    // URL.getPort returns -1 when the URL has no port, so 443 is used.
                    if(port <= 0){
                        port = 443;
                    }
                    SSLSocket sslFactory = (SSLSocket)sslSocketFactory.createSocket(url.getHost(), port);

                    // The default verifier compares the host name with the certificate in that
                    // session.
                    HostnameVerifier hostnameVerfier = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean validate = hostnameVerfier.verify(url.getHost(), sslFactory.getSession());

                    try {
                        sslFactory.close();
                    } catch (Exception e) {
                        SsoLog.logWarn("exception=" + e.toString());
                    }

                    //SandBox 환경에서는 hostname 검증 결과와 관계없이 진행
                    if(validate || SsoConfig.sandboxEnabled){
                        // The real request uses the pinned trust manager. In sandbox mode hostname
                        // checks use TrustingHostnameVerifier instead of the default verifier.
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setSSLSocketFactory(sslContext.getSocketFactory());
                        if (SsoConfig.sandboxEnabled) {
                            connection.setHostnameVerifier(new TrustingHostnameVerifier(this));
                        } else {
                            connection.setHostnameVerifier(hostnameVerfier);
                        }
                        // Reading the input stream forces the handshake and request, so a pin
                        // failure surfaces here as an exception and sets errorFlag.
                        inputStream = connection.getInputStream();
                        connection.disconnect();
                        inputStream.close();
                    }
                    else {
                        // A hostname mismatch outside sandbox mode fails without ever opening the
                        // pinned connection.
                        errorFlag = true;
                    }
                } catch (SSLHandshakeException e) {
                    SsoLog.logError(e.getMessage());
                    errorFlag = true;
                } catch (FileNotFoundException e) {
                    SsoLog.logError(e.getMessage());
                    errorFlag = true;
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                    errorFlag = true;
                } finally {
                    // Runs on every path, so the connection and stream are released even after an
                    // exception.
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Any exception above ends up as false through errorFlag.
            return !errorFlag;
        }

        /**
         * Runs on the UI thread, so it can change views. A cancelled task never gets here.
         */
        @Override
        public void onPostExecute(Object o)
        {
            Boolean verified = (Boolean)o;

            // Failure closes the dialog and ends the screen with a ready SSL_VERIFY_FAIL result.
            if(!verified){
                try
                {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (Exception e) {
                    SsoLog.logDebug("BadToken ,e=" + e.getMessage());
                }

                resultCode = "SSL_VERIFY_FAIL";

                markResultReady();

                // Cleared before closeActivity so the close does not cancel this finishing task.
                task = null;
                closeActivity();
            } else {
                // Example: base "H" and path "/p" give "H/p"; showWebView then appends "?" and the
                // parameter.
                String url = this.baseUrl + this.path;
                showWebView(SSOActivity.this, url, this.parameter);
            }
        }
    }

    /**
     * Runs on the UI thread, posted by handleCallback. It shows or hides the sub web view based on
     * the WebViewType and reports closes to the main page.
     */
    public class SubWebViewTask implements Runnable
    {
        public WebViewType webViewType;

        public SubWebViewTask(WebViewType webViewType){
            this.webViewType = webViewType;
        }

        /**
         * Open types load the account URL into the sub view and fade it in. Every other type
         * blanks the sub view, hides the keyboard, shows the main view again and tells the main
         * page through tidSDK.closeTask.
         */
        @Override
        public void run()
        {
            // Both open types are handled the same way; only the close types differ below.
            if(this.webViewType.getWebViewType() == WebViewType.SUB_WEBVIEW_TYPE.OPEN_SUB_POPUP || this.webViewType.getWebViewType() == WebViewType.SUB_WEBVIEW_TYPE.OPEN_SUB_WEBVIEW){
                try {
                    String accountUrl = this.webViewType.getAccountUrl();
                    String accountTile = this.webViewType.getAccountTitle();

                    subWebView.loadUrl(accountUrl);
                    // The main layout becomes INVISIBLE rather than GONE, so it keeps its layout
                    // while the sub view covers it.
                    webViewMainLayout.setVisibility(View.INVISIBLE);
                    webViewSubLayout.setVisibility(View.VISIBLE);
                    subWebViewTitle.setText(accountTile);
                    // The fade runs from the sub layout's current alpha; the callback close below
                    // sets it to 0, so the next open fades in again.
                    webViewSubLayout.animate().alpha(1).setDuration(300).start();
                } catch (Exception e) {
                    SsoLog.logCaller();
                    SsoLog.log(SsoLog.Level.ERROR, TAG, e.getMessage());
                }
            } else {
                // Loading about:blank drops the previous page before the sub view is hidden.
                subWebView.loadUrl("about:blank");
                hideKeyboard(context, webViewMainLayout);

                // Only the callback close resets alpha. Other close types set the sub layout to
                // GONE without touching alpha.
                if(this.webViewType.getWebViewType() == WebViewType.SUB_WEBVIEW_TYPE.CLOSE_SUB_CALLBACK) {
                    webViewSubLayout.setAlpha(0);
                    webViewSubLayout.setVisibility(View.INVISIBLE);
                    webViewMainLayout.setVisibility(View.VISIBLE);
                    // A successful social login passes its callback result into closeTask. A
                    // failed one, or any other type, sends only a success flag.
                    if(this.webViewType instanceof WebViewSocialLogin) {
                        WebViewSocialLogin webViewSocialLogin = (WebViewSocialLogin) this.webViewType;
                        if (webViewSocialLogin.getIsSuccess()) {
                            // getCallbackResult is placed into the script as is, so it has to be a
                            // valid JavaScript expression.
                            mainWebView.loadUrl("javascript:tidSDK.closeTask('popupWebview', " + webViewSocialLogin.getCallbackResult() + ");");
                        } else {
                            notifyWebView(webViewSocialLogin.getIsSuccess());
                        }
                    } else {
                        notifyWebView(webViewType.getIsSuccess());
                    }
                } else {
                    // Non-callback closes leave the sub layout at its current alpha.
                    webViewSubLayout.setVisibility(View.GONE);
                    webViewMainLayout.setVisibility(View.VISIBLE);
                    notifyWebView(webViewType.getIsSuccess());
                }
            }

            SsoLog.logCaller();
            SsoLog.log(SsoLog.Level.DEBUG, TAG, "SubWebViewThread done. webViewType:" + webViewType.getWebViewType());
        }

        /**
         * Builds an object literal like {success:true} or {success:false} and hands it to the
         * page's tidSDK.closeTask for 'popupWebview'. It does nothing if the main web view is
         * already gone.
         */
        public final void notifyWebView(boolean isSuccess) {
            if(mainWebView != null){
                StringBuffer sb = new StringBuffer("{success:");
                sb.append(isSuccess).append("}");
                mainWebView.loadUrl("javascript:tidSDK.closeTask('popupWebview', "+ sb.toString() +");");
            }
        }
    }
}
