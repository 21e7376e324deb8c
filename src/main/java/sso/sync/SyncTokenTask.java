/*
 * Performs one token sync on a worker thread over the binder that ServiceConnector received. It
 * checks the remote package through JNIModule.AuthCheck and reads the service version. Only when
 * the version's major part equals this library's does it make the remote call chosen by params[0],
 * with params[1] as its argument. Values sent across the binder for types 4 and 5, and in the
 * device-id exchange, are encrypted with an AesCipher built from this app's uid. On every exit,
 * the finally block reports true with any collected tokens to the callback and unbinds.
 */
package sso.sync;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.SsoBindService;
import app.sso.auth.SsoLog;
import app.sso.auth.TokenSyncTask;

import tid.sktelecom.ssolib.JNIModule;

public class SyncTokenTask implements Runnable {

    public Context context;
    public TokenSyncTask callback;
    public ServiceConnector connector;
    public String packageName;
    public Object[] params;
    public String[] tokens = null;

    public ComponentName componentName = null;
    public IBinder binder = null;

    public SyncTokenTask(ServiceConnector connector, ComponentName name, IBinder binder) {
        this.connector = connector;
        this.componentName = name;
        this.binder = binder;
        this.context = connector.context;
        this.callback = connector.callback;
        this.packageName = connector.targetPackage;
        this.params = connector.params;
    }

    @Override
    public void run() {
        try {
            SsoLog.logDebug("SyncTokenTask onServiceConnected");
            SsoBindService svc = SsoBindService.Stub.asInterface(this.binder);

            // params must hold an Integer sync type and a String value. A wrong type throws
            // ClassCastException, which the generic catch logs, and the finally block still
            // reports and unbinds.
            int syncType = ((Integer) this.params[0]).intValue();
            String value = (String) this.params[1];
            SsoLog.logDebug(value);
            int authRet = JNIModule.AuthCheck(this.context, this.componentName.getPackageName());
            // Any result other than 1 ends the run here, and the finally block still reports true
            // with null tokens.
            if (authRet != 1) {
                SsoLog.logDebug("SyncTokenTask invalid package");
                return;
            }

            SsoLog.logDebug("SyncTokenTask syncType=" + syncType + ", value=" + value);

            // Service version "major.minor.build": the major part must match ours,
            // extra functions need minor > 1 or build >= 30653.
            String version = svc.getVersion();
            boolean enableSvcFunc = false;
            boolean supportSvcFunc = false;
            boolean isSameVersion = false;
            if (version != null) {
                String[] strTmp = version.split("\\.");
                // A null version or one with fewer than three dot-separated parts leaves all flags
                // false, so the run ends at the major check below. A non-numeric minor or build
                // part throws NumberFormatException into the generic catch.
                if (strTmp.length > 2) {
                    isSameVersion = DeviceInfo2.getVersionPart(DeviceInfo2.VersionPart.MAJOR).equals(strTmp[0]);
                    // For example, 5.2.0 passes on the minor part, 5.1.30653 passes on the build
                    // part, and 5.1.30652 fails; the build part is only parsed when the minor test
                    // fails.
                    if ((Long.parseLong(strTmp[1]) > 1) || (Long.parseLong(strTmp[2]) >= 30653)) {
                        supportSvcFunc = true;
                        enableSvcFunc = true;
                    }
                }
            }

            SsoLog.logDebug("SyncTokenTask is SDK Version equals=" + isSameVersion);
            if (isSameVersion) {
                // Each defined type makes one remote call. Only types 0 and 4 can fill tokens; the
                // others only log the returned status.
                if (syncType == 3) {
                    boolean status = svc.isRegistered("1.1.40050");
                    SsoLog.logDebug("SyncTokenTask update result=" + status);
                } else if (syncType == 0) {
                    this.tokens = svc.listAccounts("1.1.40050");
                    SsoLog.logDebug("SyncTokenTask SyncTokenTask tokens length=" + (this.tokens != null ? Integer.valueOf(this.tokens.length) : "-1"));
                } else if (syncType == 1) {
                    boolean status = svc.deleteToken(value, "1.1.40050");
                    SsoLog.logDebug("SyncTokenTask status=" + status);
                } else if (syncType == 2) {
                    boolean status = svc.hasToken(value, "1.1.40050");
                    SsoLog.logDebug("SyncTokenTask status=" + status);
                } else if (syncType == 4) {
                    // A service that fails the minor/build test ends the run before any listing,
                    // leaving tokens null.
                    if (!supportSvcFunc) {
                        return;
                    }
                    AesCipher cipher = new AesCipher(this.context, this.context.getApplicationInfo().uid);
                    String enAppId = cipher.encrypt(value);

                    String[] strTokens = svc.listTokens("1.1.40050", enAppId);
                    SsoLog.logDebug("_GET_3RD_, SyncTokenTask SyncTokenTask tokens length=" + (this.tokens != null ? Integer.valueOf(this.tokens.length) : "-1"));
                    // The first element is decrypted and saved as the device id when it is
                    // non-empty. A decryption failure is only logged, and the remaining elements
                    // are still processed.
                    if ((strTokens != null) && (strTokens.length > 0)) {
                        // first entry is the device id, the rest are tokens
                        try {
                            String deviceId = cipher.decrypt(strTokens[0]);
                            if ((deviceId != null) && (deviceId.length() > 0)) {
                                DeviceInfo2.saveDeviceId(this.context, deviceId);
                            }
                        } catch (Exception e) {
                            SsoLog.logWarn(e.toString());
                        }
                        // A reply of n elements gives n-1 tokens in order; for example, 3 elements
                        // fill tokens[0] and tokens[1]. With a single element, tokens stays null
                        // and the loop does not run.
                        if (strTokens.length > 1) {
                            this.tokens = new String[strTokens.length - 1];
                        }
                        for (int i = 1; i < strTokens.length; i++) {
                            try {
                                // A token that fails to decrypt is logged and leaves null at its
                                // index, so the array keeps its length.
                                this.tokens[(i - 1)] = cipher.decrypt(strTokens[i]);
                                SsoLog.logDebug("_GET_3RD_, decrypted token index=" + (i - 1));
                            } catch (Exception e) {
                                SsoLog.logWarn("_GET_3RD_, " + e.toString());
                            }
                        }
                    }
                } else if (syncType == 5) {
                    if (!enableSvcFunc) {
                        return;
                    }
                    AesCipher cipher = new AesCipher(this.context, this.context.getApplicationInfo().uid);
                    // A null or empty value skips the remote call; the returned status is only
                    // logged.
                    if ((value != null) && (value.length() > 0)) {
                        String enAppId = cipher.encrypt(value);
                        boolean status = svc.hasAccount(enAppId, "1.1.40050");
                        SsoLog.logDebug("_DEVICE_ID_, status=" + status);
                    }
                } else {
                    SsoLog.logDebug("SyncTokenTask not defined syncType=" + syncType);
                }
            } else {
                SsoLog.logDebug("Major version is not equals. this version=1.1.40050, target version=" + version);
                return;
            }

            // The follow-up device-id exchange needs the same minor/build test. Types 3, 4 and 5
            // reach this point but match neither branch below.
            if (!enableSvcFunc) {
                return;
            }

            AesCipher cipher = new AesCipher(this.context, this.context.getApplicationInfo().uid);
            if (syncType == 1 || syncType == 2) {
                // After a delete or has-token call, the device id from DeviceInfo2, if non-empty,
                // is sent encrypted through hasAccount.
                String deviceId = DeviceInfo2.getDeviceId(this.context, false);
                if ((deviceId != null) && (deviceId.length() > 0)) {
                    String enDeviceId = cipher.encrypt(deviceId);
                    boolean status = svc.hasAccount(enDeviceId, "1.1.40050");
                    SsoLog.logDebug("_DEVICE_ID_, ssoPutDeviceId status=" + status);
                }
            } else if (syncType == 0) {
                // After a listing, a non-empty getTokenInfo reply is decrypted and saved as the
                // device id. Decryption errors are only logged.
                String deviceId = svc.getTokenInfo("1.1.40050");
                if ((deviceId != null) && (deviceId.length() > 0)) {
                    try {
                        String deviceIdOut = cipher.decrypt(deviceId);
                        if ((deviceIdOut != null) && (deviceIdOut.length() > 0)) {
                            DeviceInfo2.saveDeviceId(this.context, deviceIdOut);
                        }
                        SsoLog.logDebug("_DEVICE_ID_, ssoGetDeviceId deviceId=" + deviceIdOut);
                    } catch (Exception e) {
                        SsoLog.logWarn(e.toString());
                    }
                }
            }
        } catch (RemoteException re) {
            SsoLog.logError("RemoteException:" + re.toString());
        } catch (Exception e) {
            SsoLog.logError("bind fail:" + e.toString());
        } finally {
            // Runs on every exit path, including the early returns, so the success flag passed to
            // onSyncComplete does not show whether the remote call worked.
            SsoLog.logDebug("SyncTokenTask SYNC_TIME_EACH(" + this.params[0] + ")=" + (System.currentTimeMillis() - this.callback.getLastSyncTime()));
            if (this.callback != null) {
                this.callback.onSyncComplete(true, this.packageName, this.tokens);
            }
            this.connector.unbind();
        }
    }
}
