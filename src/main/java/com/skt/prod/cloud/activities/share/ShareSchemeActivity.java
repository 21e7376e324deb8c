/*
 * Entry point for incoming links and share intents. It checks the session and sync state, turns
 * the intent into a Request whose createIntent builds the intent for the real target screen, and
 * finishes itself on every path. ACTION_SEND and ACTION_SEND_MULTIPLE become a SendToRequest.
 * Otherwise the data URI's host picks the request kind and its path gives the key or page.
 * Requests built while second-step verification is required are routed through the verification
 * screen instead of being started directly.
 */
package com.skt.prod.cloud.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubTicketActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SendTo;
import com.skt.prod.cloud.activities.setting.verification.ExternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.backup.module.PhoneDataManager;
import app.cloud.launch.CloudLaunchManager;
import app.di.activities.AppComponent;
import app.toast.CloudToast;
import app.util.Utilities;
import app.util2.ValidatorUtil;

import java.util.List;

import security.verification.SecondStepVerification;

public class ShareSchemeActivity extends Activity {
    public AuthManager session;
    public FolderEvents preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppComponent appComponent = (AppComponent) CloudApplication.getInstance().getPreferences();
        session = appComponent.stateProvider.get();
        preferenceManager = appComponent.httpClientProvider.get();

        // A session that is resetting or has no user number cannot handle the link, so the app is
        // launched normally with a retry-login toast.
        if (((CloudAuthManager) session).isResetting() || !((CloudAuthManager) session).hasUserNo()) {
            CloudToast.showResource(R.string.error_retry_login_desc_and, Toast.LENGTH_SHORT);

            Utilities.launchApp();
            finish();
            return;
        }

        ((CloudPreferenceManager) preferenceManager).reload();

        // While SMS or MMS data is syncing, the link is dropped and only the app is launched.
        if (((PhoneDataManager) PhoneDataManager.getInstance()).isSmsSyncing() || ((PhoneDataManager) PhoneDataManager.getInstance()).isMmsSyncing()) {
            Utilities.launchApp();
            finish();
            return;
        }

        Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            SendToRequest sendToRequest = new SendToRequest(intent);
            startActivity(sendToRequest.createIntent());
            finish();
        } else {
            Uri uri = intent.getData();
            Request request = null;
            if (uri != null) {
                final String type = uri.getHost();
                // open_page needs exactly one path segment. Example: path /x gives target x, while
                // /a/b builds no request and ends in the bad-request toast.
                if (ValidatorUtil.equalsNullSafe(type, "open_page")) {
                    final List<String> pathList = uri.getPathSegments();
                    if (pathList.size() == 1) {
                        String target = pathList.get(0);
                        request = new OpenPageRequest(target, uri);
                    }
                } else {
                    // For other hosts, the host names the kind and the last path segment is the
                    // key. Example: host share_folder with path /abc gives
                    // FolderTicketRequest("abc"); an unknown host leaves request null.
                    final String shareKey = uri.getLastPathSegment();
                    if (!ValidatorUtil.isEmpty(type) && !ValidatorUtil.isEmpty(shareKey)) {
                        switch (type) {
                            case "share_folder":
                                request = new FolderTicketRequest(shareKey);
                                break;
                            case "share_club":
                                request = new ClubTicketRequest(shareKey);
                                break;
                            case "share_link":
                                request = new DownloadToCloudRequest(shareKey);
                                break;
                        }
                    }
                }
            }

            if (request != null) {
                // When SecondStepVerification.isRequired() is true and the launch screen is hidden
                // or still verifying, the built intent goes through second-step verification
                // instead of being started directly.
                if (SecondStepVerification.isRequired() && (!CloudLaunchManager.instance.isVisible() || CloudLaunchManager.instance.isVerifying())) {
                    final Intent target = request.createIntent();
                    ExternalSecondStepVerificationIdentifyActivity.startWithBypass(this, target, 0);
                    finish();
                    return;
                }

                startActivity(request.createIntent());
                finish();
                return;
            } else {
                // No usable request was built, so only a toast is shown before the finish below.
                CloudToast.showResource(R.string.common_bad_request_desc, Toast.LENGTH_SHORT);
            }

            finish();
        }
    }

    /**
     * Holds the key taken from the link; each subclass's createIntent turns it into the intent
     * that opens the target screen.
     */
    public abstract static class Request {
        public String target;

        public Request(String target) {
            this.target = target;
        }

        public abstract Intent createIntent();
    }

    public static final class ClubTicketRequest extends Request {
        public ClubTicketRequest(String target) {
            super(target);
        }

        @Override
        public Intent createIntent() {
            final Bundle extras = new Bundle();
            // The ticket key goes in with null as the third argument, and the intent is routed
            // through HomeGMActivity with the CLUB_TICKET target.
            ClubTicketActivity.putTicketExtras(extras, target, null);
            return HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.CLUB_TICKET, extras);
        }
    }

    public static final class FolderTicketRequest extends Request {
        public FolderTicketRequest(String target) {
            super(target);
        }

        @Override
        public Intent createIntent() {
            final Bundle extras = new Bundle();
            FolderTicketActivity.putShareTicketKey(extras, target);
            return HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.SHARE_TICKET, extras);
        }
    }

    public static final class DownloadToCloudRequest extends Request {
        public DownloadToCloudRequest(String target) {
            super(target);
        }

        @Override
        public Intent createIntent() {
            final Bundle extras = new Bundle();
            DownloadToCloudActivity.putLinkKey(extras, target);
            return HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.DOWNLOAD_TO_CLOUD, extras);
        }
    }

    /**
     * Wraps the whole incoming share intent and passes null as the key. Extras are computed once,
     * at construction, and added on top of the send-to intent when not null.
     */
    public static final class SendToRequest extends Request {
        public Intent intent;
        public Bundle extras;

        public SendToRequest(Intent intent) {
            super(null);
            this.intent = intent;
            this.extras = SendTo.createSendExtras(intent);
        }

        @Override
        public Intent createIntent() {
            Intent target = SendTo.createSendToIntent(CloudApplication.getInstance(), intent);
            if (extras != null) {
                target.putExtras(extras);
            }
            return target;
        }
    }

    /**
     * Carries the page name and the full URI string as extras for the OPEN_PAGE target, and passes
     * null as the key.
     */
    public static final class OpenPageRequest extends Request {
        public Bundle extras = new Bundle();

        public OpenPageRequest(String target, Uri uri) {
            super(null);

            this.extras.putString("com.skt.prod.cloud.intent.extra.page", target);
            this.extras.putString("com.skt.prod.cloud.intent.extra.uri", uri.toString());
        }

        @Override
        public Intent createIntent() {
            return HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.OPEN_PAGE, extras);
        }
    }
}
