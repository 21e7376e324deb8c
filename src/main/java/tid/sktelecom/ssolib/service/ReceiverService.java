package tid.sktelecom.ssolib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.sso.auth.AesCipher;
import app.sso.auth.SsoBindService;
import j0.a.a.sso_storage.TokenStore;
import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.model.SSOToken;

/**
 * The service other apps with the same SSO library bind to (see BindTask) to share the SSO
 * tokens stored here. Requests from a library whose major version differs from ours are refused.
 */
public class ReceiverService extends Service {

    public static final String SDK_VERSION = "1.1.40050";

    public ServiceBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 0 when the caller's library version has our major version, -1 otherwise (or when it is
     * missing).
     */
    public static int checkSdkVersion(Context context, String sdkVersion) {
        if (sdkVersion == null) {
            return -1;
        }
        String[] theirs = sdkVersion.split("\\.");
        String[] ours = SDK_VERSION.split("\\.");
        if (theirs.length < 1 || !ours[0].equals(theirs[0])) {
            return -1;
        }
        return 0;
    }

    public static class ServiceBinder extends SsoBindService.Stub {
        public final ReceiverService service;

        public ServiceBinder(ReceiverService service) {
            this.service = service;
        }

        public final TokenStore openStore() {
            TokenStore store = SSOInterface.getDBHandler(service.getApplicationContext());
            store.openDatabase();
            return store;
        }

        @Override
        public String getVersion() throws RemoteException {
            return SDK_VERSION;
        }

        @Override
        public boolean hasToken(String loginId, String sdkVersion) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return false;
            }
            return openStore().getSsoTokenValue(loginId) != null;
        }

        @Override
        public String[] listAccounts(String sdkVersion) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return null;
            }
            List<SSOToken> tokens = openStore().getSsoTokens();
            String[] loginIds = new String[tokens.size()];
            for (int i = 0; i < loginIds.length; i++) {
                loginIds[i] = tokens.get(i).getLoginID();
            }
            return loginIds;
        }

        @Override
        public String getTokenInfo(String loginId) throws RemoteException {
            return openStore().getSsoTokenValue(loginId);
        }

        @Override
        public boolean deleteToken(String loginId, String sdkVersion) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return false;
            }
            return openStore().deleteToken(loginId, false);
        }

        /**
         * Records the calling app, with its library version, in the package list.
         */
        @Override
        public boolean isRegistered(String sdkVersion) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return false;
            }
            String caller = service.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (caller == null) {
                return false;
            }
            return openStore().savePackage(caller, sdkVersion);
        }

        /**
         * True when a unified device id is stored here.
         */
        @Override
        public boolean hasAccount(String encryptedAppId, String sdkVersion) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return false;
            }
            return openStore().getUnifiedDeviceId() != null;
        }

        /**
         * The device id followed by the stored SSO tokens, each encrypted with a cipher built from
         * the caller's uid, which the caller rebuilds from its own uid.
         */
        @Override
        public String[] listTokens(String sdkVersion, String encryptedAppId) throws RemoteException {
            if (checkSdkVersion(service, sdkVersion) < 0) {
                return null;
            }
            TokenStore store = openStore();
            AesCipher cipher = new AesCipher(service, Binder.getCallingUid());
            ArrayList<String> out = new ArrayList<>();
            try {
                String deviceId = store.getUnifiedDeviceId();
                out.add(cipher.encrypt(deviceId == null ? "" : deviceId));
                for (SSOToken token : store.getSsoTokens()) {
                    String value = store.getSsoTokenValue(token.getLoginID());
                    if (value != null) {
                        out.add(cipher.encrypt(value));
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return out.toArray(new String[0]);
        }
    }
}
