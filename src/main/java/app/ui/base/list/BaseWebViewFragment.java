/*
 * Hosts a WebView inside a fragment. On view creation it reads the page URL and page code from the
 * arguments and builds a WebView with a JavaScript bridge and its own page and chrome clients. On
 * first start it writes auth, device and session cookies for the page host, then loads the URL.
 * The view client routes navigations: mailto links become mail intents, and a close URL either
 * closes the screen or, when flagged unauthorized, refreshes the token through AuthCheckTask and
 * reloads. Other non-web schemes go to external apps. The chrome client runs the blocking progress
 * dialog and the image file chooser, whose callback waits in fileCallback until onActivityResult
 * or view destruction answers it; subclasses supply closing and auth-failure behaviour.
 */
package app.ui.base.list;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.skt.prod.baseLib.view.BaseWebView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.auth.AuthManager;
import app.auth.ClientProviderFactory;
import app.auth.CloudAuthManager;
import app.base.AppContext;
import app.base.activity.BaseActivity;
import app.base.activity.JsBridge;
import app.cloud.launch.CloudLaunchManager;
import e.a.a.b.a.device.DeviceProfile;
import app.di.activities.AppComponent;
import app.common.CollectionUtil;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.util.Utilities;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.util3.TelcoUtils;
import app.util3.WebControlUtils;
import app.web.cookie.WebHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseWebViewFragment extends BaseFragment implements NetworkStatus.Listener,
                                                                          JsBridge.Listener {

    public WebView             webView;
    public FrameLayout         container;
    /**
     * Page address from the "url" argument; onViewCreated closes the fragment when it is empty.
     */
    public String              url             = "";
    /**
     * True once the progress dialog was opened for the current load; onPageStarted clears it, so
     * each load opens the dialog at most once.
     */
    public boolean             progressShown   = false;
    /**
     * Set when a load error swapped in the bundled error page; the next finished file: page clears
     * it together with the history.
     */
    public boolean             errorShown      = false;
    /**
     * Time in ms of the last back press that was not swallowed by the 300 ms guard.
     */
    public long                lastBackPressTime = 0L;
    /**
     * Set by AuthCheckTask after a successful refresh, limiting each fragment to one refresh
     * attempt.
     */
    public boolean             tokenRefreshed  = false;
    public boolean             canReload       = true;
    /**
     * file: URI of the camera's temp image, returned when the capture comes back without a data
     * Intent.
     */
    public String              photoPath;
    /**
     * Pending file chooser receiver; a new chooser or view destruction answers the old one with
     * null, so at most one is held.
     */
    public FileChooserCallback fileCallback;
    /**
     * Parsed page URL; its host scopes the auth cookies and decides which decoded URLs may be
     * reopened after a refresh.
     */
    public Uri                 pageUri;
    /**
     * Page code from the EXTRA_PAGE_CODE argument, returned as the stat name and sent as the
     * X-PAGE_CD cookie.
     */
    public String              pageCode;

    /**
     * Filled in onCreate; every token or ID read casts it to CloudAuthManager, so it must be that
     * type.
     */
    public AuthManager authInfo;

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            onClose();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 percent it calls unregisterFromActivity, as onLoadFinished does; below that
            // the dialog opens only if not yet shown for this load and the fragment is at least
            // STARTED.
            if (100 == newProgress) {
                unregisterFromActivity();
            } else if (!progressShown && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                // Cancelling the progress dialog closes the screen.
                showBlockingDialog(true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BaseWebViewFragment.this.onClose();
                    }
                });
                progressShown = true;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView2, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Adapts the single-Uri callback to the WebView's array callback; a null Uri is passed
            // on as null, which the WebView treats as a cancelled pick.
            final BaseWebViewFragment.FileChooserCallback baseFileChooserCallback = new BaseWebViewFragment.FileChooserCallback() {
                private final ValueCallback<Uri[]> valueCallback = filePathCallback;

                @Override
                public void onResult(Uri uri) {
                    this.valueCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            };
            // With storage permission the chooser opens at once; otherwise the permission is
            // requested, and a denial answers the WebView with null and shows a toast.
            if (PermissionManager.isGranted(PermissionManager.storagePermissions)) {
                BaseWebViewFragment.openFileChooser(BaseWebViewFragment.this, baseFileChooserCallback);
            } else if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        BaseWebViewFragment.openFileChooser(BaseWebViewFragment.this, baseFileChooserCallback);
                    }

                    @Override
                    public void onDenied() {
                        filePathCallback.onReceiveValue(null);
                        CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                    }
                });
            }
            // Returning true tells the WebView that this method now owns filePathCallback and will
            // answer it.
            return true;
        }
    }

    public class ViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url2) {
            // Only a file: page finishing after an error, which is the bundled error page, resets
            // the flag and clears history, so back cannot return to the failed page.
            if (errorShown && url2.startsWith("file:")) {
                errorShown = false;
                if (webView != null) {
                    webView.clearHistory();
                }
            }
            super.onPageFinished(view, url2);
        }

        @Override
        public void onPageStarted(WebView view, String url2, Bitmap favicon) {
            super.onPageStarted(view, url2, favicon);
            // Cleared per page start so onProgressChanged may open the dialog again for this load.
            progressShown = false;
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The default implementation forwards main-frame errors to the four-argument overload
            // below, so they also end at the error page.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before loading so onPageFinished can recognise the error page when
            // it finishes.
            errorShown = true;
            if (webView != null) {
                webView.loadUrl("file:///android_asset/html/error.html");
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            request.isForMainFrame();
        }

        @SuppressLint({"NewApi"})
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation passes the request URL on to the String overload below,
            // so all routing happens there.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {
            boolean result = false;
            if (requestUrl == null) {
                return false;
            }

            // A mailto link becomes a SENDTO intent with its address and subject; the result is
            // true even when parsing or launching throws, so the WebView never loads the mailto
            // URL.
            if (requestUrl.startsWith("mailto:")) {
                try {
                    MailTo mt = MailTo.parse(requestUrl);
                    Intent intent = createMailIntent(mt.getTo(), mt.getSubject());
                    startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    result = true;
                }
            } else {
                // A close URL with code=unauthorized reopens a page after a token refresh; any
                // other code stops loading and closes the screen.
                if (requestUrl.startsWith("fennedex-api://close")) {
                    Uri requestUri = Uri.parse(requestUrl);
                    // An unauthorized close carries the Base64-encoded page URL to reopen after the token refresh
                    if (ValidatorUtil.equalsNullSafe((Object) requestUri.getQueryParameter("code"), (Object) "unauthorized")) {
                        String queryParameter = requestUri.getQueryParameter("url");
                        String decode = new String(Base64.decode(queryParameter, 0));
                        if (!isPageHost(decode)) {
                            decode = BaseWebViewFragment.this.url;
                        }
                        // A second unauthorized close after a successful refresh is treated as an
                        // auth failure rather than retried.
                        if (tokenRefreshed) {
                            onAuthFailed();
                        } else {
                            // The refresh task is registered in the task group kept for this
                            // fragment.
                            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(BaseWebViewFragment.this);
                            CancelableTask<Void, Void, Boolean> authCheckTask = new AuthCheckTask(BaseWebViewFragment.this, decode);
                            authCheckTask.stopAndReturn();
                            taskGroup.addTask(authCheckTask);
                        }
                        result = true;
                    } else {
                        if (BaseWebViewFragment.this.webView != null) {
                            BaseWebViewFragment.this.webView.stopLoading();
                        }
                        onClose();
                        result = true;
                    }
                } else if (handleCustomUrl(requestUrl)) {
                    result = true;
                } else if (WebControlUtils.startActivityForUrl(getActivity(), requestUrl)) {
                    result = true;
                } else if (!requestUrl.startsWith("http://") && !requestUrl.startsWith("https://")) {
                    Intent intentView = new Intent("android.intent.action.VIEW");
                    intentView.setData(Uri.parse(requestUrl));
                    if (CollectionUtil.canHandle(intentView)) {
                        intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentView);
                        result = true;
                    }
                }
            }

            return result;
        }
    }

    @Override
    public void onDestroyView() {
        // Clients are detached before the WebView is destroyed so no callback reaches this
        // fragment afterwards.
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            WebControlUtils.destroyWebView(webView, container);
            webView = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        unregisterFromActivity();
        // A pending file chooser is answered with null so the page's file input is released.
        if (fileCallback != null) {
            fileCallback.onResult(null);
            fileCallback = null;
        }
        super.onDestroyView();
        DeviceProfile.getInstance().launchSystemGc();
    }

    @Override
    public void onPause() {
        // Network notifications stop while paused and are re-registered in onResume.
        NetworkStatusManager.Holder.INSTANCE.listeners.remove(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The online flag is synced before re-registering, since changes during the pause were not
        // delivered.
        webView.setNetworkAvailable(NetworkStatusManager.Holder.INSTANCE.getNetworkType() != NetworkStatus.NetworkType.OFFLINE);
        NetworkStatusManager.Holder.INSTANCE.listeners.add(this);
    }

    @Override
    public BackHandler getHeaderInfo() {
        return new BackHandler() {

            @Override
            public boolean handleBack() {
                // Swallowed presses do not update lastBackPressTime: with presses at 1000, 1200
                // and 1350 ms, the 1200 one is swallowed and the 1350 one is handled, being 350 ms
                // after 1000.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Ignore back presses that come within 300 ms of the previous one
                if (currentTime - lastBackPressTime < 300L) {
                    return true;
                }
                lastBackPressTime = currentTime;
                // With no WebView or no history left, false passes the back press on to the
                // caller.
                if (webView == null || !webView.canGoBack()) {
                    return false;
                }
                webView.goBack();
                return true;
            }
        };
    }

    @Override
    public String getStatName() {
        return pageCode;
    }

    /**
     * Writes auth, app, device, session and page values as cookies for the given host through
     * WebControlUtils; it runs before loadUrl in onFirstStart and AuthCheckTask, so the load
     * happens after the cookies are set.
     */
    public void loadWithHeaders(String host) {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("X-AUTH_KEY", ((CloudAuthManager) authInfo).getSsoId());
        cookies.put("X-ACCESS_TOKEN", ((CloudAuthManager) authInfo).getAccessToken());
        cookies.put("X-USER_ID", String.valueOf(((CloudAuthManager) authInfo).getUserNo()));
        cookies.put("X-DEVICE_ID", String.valueOf(((CloudAuthManager) authInfo).getLastUpdateTime()));
        cookies.put("X-SERVICE", "fennedex");
        cookies.put("X-CLIENT_SERVICE_CD", "fennedex");
        cookies.put("X-APP_ID", "fennedex_android");
        cookies.put("X-APP_VER", "3.5.0");
        cookies.put("X-DEVICE_MODEL", DeviceProfile.model);
        cookies.put("X-OS", DeviceProfile.getInstance().sdkLabel);
        cookies.put("X-TELCO_NAME", TelcoUtils.getTelcoName());
        cookies.put("X-VD_ID", Utilities.getDeviceUuid());
        StatManager statManager = (StatManager) ((BaseCloudApplication) AppContext.app).getNetworkService();
        statManager.ensureSession();
        cookies.put("X-SESSION_ID", statManager.sessionId);
        // A null or empty stat name sends an empty X-PAGE_CD value.
        boolean statNameIsEmpty = ValidatorUtil.isEmpty(getStatName());
        StringBuilder statNameBuilder = new StringBuilder();
        statNameBuilder.append(statNameIsEmpty ? "" : getStatName());
        cookies.put("X-PAGE_CD", statNameBuilder.toString());
        cookies.put("X-T_ID", ((CloudAuthManager) authInfo).getAccountId());
        WebControlUtils.setCookies(host, cookies);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseCloudApplication instance = CloudApplication.getInstance();
        AppComponent appComponent = (AppComponent) instance.getPreferences();
        // The auth state comes from the application component's state provider.
        authInfo = appComponent.stateProvider.get();
        ClientProviderFactory.provideClient(appComponent.networkModule);
    }

    @Override
    public void onLoadFinished() {
        unregisterFromActivity();
    }

    @Override
    public void onLoadStarted() {
        isHandledByActivity();
    }

    /**
     * Keeps the WebView's online flag in step with the network type; registered from onResume to
     * onPause.
     */
    @Override
    public void onNetworkChanged() {
        webView.setNetworkAvailable(NetworkStatusManager.getInstance().getNetworkType() != NetworkStatus.NetworkType.OFFLINE);
    }

    /**
     * Cookies for the page host are written before the first load; pageUri and webView must
     * already be set by onViewCreated.
     */
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        loadWithHeaders(pageUri.getHost());
        webView.loadUrl(url);
    }

    /**
     * Creates an empty JPEG in the public Pictures directory named JPEG_ plus a yyyyMMdd_HHmmss
     * stamp and an underscore, followed by a random part and .jpg.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Offers a picker over images, adding camera capture as an extra choice only when a camera
     * activity exists and the temp file was created. Any previous callback is answered with null
     * first, and the result arrives in onActivityResult under request code 1.
     */
    public static boolean openFileChooser(BaseWebViewFragment webViewFragment, FileChooserCallback fileChooserCallback) {
        if (webViewFragment.fileCallback != null) {
            webViewFragment.fileCallback.onResult(null);
        }
        webViewFragment.fileCallback = fileChooserCallback;

        Intent intentStart = new Intent("android.media.action.IMAGE_CAPTURE");
        Intent intentEnd = intentStart;
        if (intentStart.resolveActivity(webViewFragment.getActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = webViewFragment.createImageFile();
                intentStart.putExtra("PhotoPath", webViewFragment.photoPath);
            } catch (IOException ex) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("BaseWebViewFragment", "Unable to create Image File", ex);
                }
            }
            if (imageFile != null) {
                // Kept as a file: URI so onActivityResult can return it when the camera gives back
                // no data Intent.
                webViewFragment.photoPath = "file:" + imageFile.getAbsolutePath();
                // The "output" extra is the camera's destination, the temp file's URI.
                intentStart.putExtra("output", Utilities.getFileUri(imageFile));
                intentStart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intentEnd = null;
            }
        }

        Intent getIntent = new Intent("android.intent.action.GET_CONTENT");
        getIntent.addCategory("android.intent.category.OPENABLE");
        getIntent.setType("image/*");

        // Without a camera option the INITIAL_INTENTS array is empty, leaving only the image
        // picker.
        Intent[] initialIntents = null;
        if (intentEnd != null) {
            initialIntents = new Intent[]{intentEnd};
        } else {
            initialIntents = new Intent[0];
        }

        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", getIntent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
        CloudLaunchManager.InstanceHolder.instance.markExternalLaunch(webViewFragment.getActivity().getIntent());
        webViewFragment.startActivityForResult(chooserIntent, 1);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with a pending callback is handled. RESULT_OK without data returns
        // photoPath, RESULT_OK with data returns its data string, and any other result gives null;
        // the callback is cleared after one answer.
        if (requestCode == 1 && fileCallback != null) {
            Uri uri2;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    uri2 = this.photoPath != null ? Uri.parse(this.photoPath) : null;
                } else {
                    String dataString = data.getDataString();
                    uri2 = dataString != null ? Uri.parse(dataString) : null;
                }
            } else {
                uri2 = null;
            }
            fileCallback.onResult(uri2);
            fileCallback = null;
        }
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Hook for subclasses: true marks the URL handled so the WebView does not load it. The base
     * claims nothing.
     */
    public boolean handleCustomUrl(String url2) {
        return false;
    }

    private boolean isPageHost(String target) {
        if (target == null || pageUri == null || pageUri.getHost() == null) {
            return false;
        }
        String targetHost = Uri.parse(target).getHost();
        return targetHost != null && targetHost.equalsIgnoreCase(pageUri.getHost());
    }

    /**
     * Called when the page asks to close, the window closes, a blocking dialog is cancelled or no
     * url was given.
     */
    public abstract void onClose();

    /**
     * Called when the token refresh fails or a page reports unauthorized again after a refresh.
     */
    public abstract void onAuthFailed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        return inflater.inflate(R.layout.fragment_base_web_view, parent, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Bundle data = getArguments();
        url = data.getString("url");
        pageCode = data.getString("EXTRA_PAGE_CODE");
        // A missing url closes the fragment before the WebView or container is set up.
        if (ValidatorUtil.isEmpty(url)) {
            onClose();
            return;
        }
        pageUri = Uri.parse(url);

        WebHelper.initCookies();
        showBlockingDialog(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClose();
            }
        });

        container = (FrameLayout) root.findViewById(R.id.webview_container);

        // The WebView is built in code and added to the container, so onDestroyView can destroy it
        // apart from the layout.
        webView = new BaseWebView(getContext());
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings mWebSettings = webView.getSettings();
        // Password and form-data saving are off; pinch zoom works without on-screen controls, and
        // text zoom stays at 100 percent.
        WebHelper.disableSavePassword(mWebSettings);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        // Pages reach the bridge as window.fennedex, with this fragment as its listener.
        webView.addJavascriptInterface(new JsBridge(webView, this), "fennedex");
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setTextZoom(100);

        // Mixed content is blocked on API 21 and later, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A scale of 0 leaves the initial scale to the WebView's default behaviour.
        webView.setInitialScale(0);

        // Both -1 values are MATCH_PARENT, so the WebView fills the container.
        container.addView(webView, -1, -1);
    }
    /**
     * Builds a SENDTO intent whose mailto: URI holds the given addresses as they are, with the
     * subject as an extra.
     */
    public static Intent createMailIntent(String targetAddrs, String subject) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + targetAddrs));
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        return intent;
    }
    /**
     * One-shot receiver for a picked file; null means nothing was picked.
     */
    public interface FileChooserCallback {
        void onResult(Uri uri);
    }
}
