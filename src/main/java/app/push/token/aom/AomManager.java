/*
 * Talks to the AOM push client app by starting its service with explicit intents: availability,
 * service status, push status, registration and acknowledgement requests. Four of the five
 * requests first check that something handles the register action. All five target the AOM package
 * and, on Android 3.1 and later, add FLAG_INCLUDE_STOPPED_PACKAGES. When the service cannot be
 * started, three of them call onServiceUnavailable, which reports an empty AOM token through the
 * PushTokenManager held in WebHelper.cache.
 */
package app.push.token.aom;

import app.util2.TagLogger;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import e.a.a.b.a.device.DeviceProfile;
import app.push.client.PushClient;
import app.push.token.AomClient;
import app.push.token.PushConstants;
import app.push.token.PushTokenManager;
import app.service.install.AppInstallChecker;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

import com.skt.prod.cloud.business.CloudPreferenceManager;

public class AomManager implements AomClient {

    public static TagLogger LOG = TagLogger.get("AOMManager");

    public Context context;
    /**
     * Supplies the app package, the app id and the login state used by each request.
     */
    public final PushClient serviceContext;

    public AomManager(Context context, PushClient serviceContext) {
        this.context = context;
        this.serviceContext = serviceContext;
    }

    // Check Service Availability
    public void handleServiceAvailable() {

        // A missing AOM client counts as unavailable and reports an empty token; a logged-out user
        // gets neither a request nor a report.
        if (LOG.isDebugEnabled()) LOG.debug("checkServiceAvailability()");

        // AOM Installer check
        if (! isAomInstalled() ) {
            if (LOG.isDebugEnabled()) LOG.debug("AOM client is not installed");
            onServiceUnavailable();
            return;
        }

        // invalid preventer
        if (serviceContext.isLoggedOut()) {
            if (LOG.isDebugEnabled()) LOG.debug("checkServiceAvailability Invalid UserId.");
            return;
        }


        // Send Action
        Intent intent = new Intent(PushConstants.AOM_ACTION_CHECK_SERVICE_AVB);
        intent.putExtra("package", serviceContext.getAppPackage());
        // The explicit package means only the AOM client's service can receive the action.
        intent.setPackage("com.skt.skaf.OA00199800");
        // setFlags replaces any earlier flags; FLAG_INCLUDE_STOPPED_PACKAGES, added in API 12,
        // lets the intent reach the AOM package even while it is in the stopped state.
        if (DeviceProfile.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        try {
            // startService returns null when no matching service exists and can also throw, for
            // example when the system refuses to start it; both cases are treated as unavailable.
            if (context.startService(intent)== null) {
                if (LOG.isDebugEnabled()) LOG.debug("AOMC Not Ready");
                onServiceUnavailable();
                return;
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) LOG.error("AOMC Not Ready", e);
            onServiceUnavailable();
            return;
        }
        if (LOG.isDebugEnabled()) LOG.debug("AOMC Ready");
    }

    // AOM 데몬 동작 실패시 호출
    public void onServiceUnavailable() {
        // Skips the report when the saved AOM token is already empty, so repeated failures upload
        // at most once. Otherwise updateDeviceInfo("", EMPTY, false) marks only the AOM token as
        // changed, so a saved "X" becomes "" on the server while the GCM token is left untouched.
        if (! ValidatorUtil.equalsNullSafe("", ((CloudPreferenceManager) serviceContext.userSession).getAomToken("-1"))) {
            ((PushTokenManager) WebHelper.cache).updateDeviceInfo("", PushConstants.EMPTY, false);
        }
    }

    public boolean isAomInstalled() {
        Intent intent = new Intent(PushConstants.AOM_ACTION_REGISTER);
        // Installation is judged by whether AppInstallChecker finds a handler for the register
        // action, not by the package name.
        return AppInstallChecker.isInstalled(context, intent);
    }

    // Check Status of MyPush
    public void reRegister() {
        // Sends the push-status check with the app id and package; unlike handleServiceAvailable,
        // it skips the login check and reports nothing when the AOM client is missing.
        if (LOG.isDebugEnabled()) LOG.debug("checkStatusOfMyPush()");

        // AOM Installer check
        if ( ! isAomInstalled() ) {
            if ( LOG.isDebugEnabled() ) LOG.debug("AOM client is not installed");
            return;
        }

        // Send Action
        Intent intent = new Intent(PushConstants.AOM_ACTION_CHECK_STATUS_OF_PUSH);
        intent.putExtra("appId", serviceContext.getOaId());
        intent.putExtra("package", serviceContext.getAppPackage());
        intent.setPackage("com.skt.skaf.OA00199800");
        if ( DeviceProfile.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
        }

        try {
            if (context.startService(intent) == null) {
                if (LOG.isDebugEnabled()) LOG.debug("AOMC Not Ready");
                onServiceUnavailable();
                return;
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) LOG.error("AOMC Not Ready", e);
            onServiceUnavailable();
            return;
        }
        if (LOG.isDebugEnabled()) LOG.debug("AOMC Ready");
    }

    public void onAvailabilityConfirmed() {
        if (LOG.isDebugEnabled()) LOG.debug("checkStatusOfService()");

        // A missing AOM client returns silently here, without calling onServiceUnavailable.
        if( !isAomInstalled() ) return;

        // Carries only the package, with no app id.
        Intent intent = new Intent(PushConstants.AOM_ACTION_CHECK_STATUS_OF_SVC);

        // Send Action
        intent.putExtra("package", serviceContext.getAppPackage());
        intent.setPackage("com.skt.skaf.OA00199800");
        if ( DeviceProfile.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        try {
            if (context.startService(intent)== null) {
                if (LOG.isDebugEnabled()) LOG.debug("AOMC Not Ready");
                onServiceUnavailable();
                return;
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) LOG.error("AOMC Not Ready", e);
            onServiceUnavailable();
            return;
        }
        if (LOG.isDebugEnabled()) LOG.debug("AOMC Ready");
    }

    public boolean onMyPushActive() {
        // Sends the register action and returns true only if the AOM service was started; none of
        // its failures call onServiceUnavailable.
        if (LOG.isDebugEnabled()) LOG.debug("register()");

        // AOM Installer check
        if (! isAomInstalled()) {
            if (LOG.isErrorEnabled()) LOG.error("AOM client is not installed");
            return false;
        }

        // invalid preventer
        if (serviceContext.isLoggedOut()) {
            if (LOG.isDebugEnabled()) LOG.debug("register Invalid UserId.");
            return false;
        }

        Intent intent = new Intent(PushConstants.AOM_ACTION_REGISTER);
        intent.putExtra("appId", serviceContext.getOaId());
        intent.putExtra("package", serviceContext.getAppPackage());
        intent.setPackage("com.skt.skaf.OA00199800");
        if (DeviceProfile.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        try {
            if (context.startService(intent) == null) {
                if (LOG.isErrorEnabled()) LOG.error("AOMC Not Ready");
                return false;
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) LOG.error("AOMC Not Ready");
            return false;
        }
        if (LOG.isDebugEnabled()) LOG.debug("AOMC Ready");
        return true;
    }

    public void sendAck(int ackCode) {
        // Sent without an install check; ackCode goes out as the transactionId extra, and failures
        // are only logged.
        if (LOG.isDebugEnabled()) LOG.debug("sendAck()");

        Intent intent = new Intent(PushConstants.AOM_ACTION_SEND_ACK);

        intent.putExtra("appId", serviceContext.getOaId());
        intent.putExtra("transactionId", ackCode);
        intent.setPackage("com.skt.skaf.OA00199800");
        if (DeviceProfile.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        try {
            if (context.startService(intent)== null) {
                if (LOG.isDebugEnabled()) LOG.debug("sendAck error");
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) LOG.error("sendAck error", e);
        }
    }

}
