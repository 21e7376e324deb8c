/*
 * Binder interface for the SSO bind service. It pairs a Stub, which serves incoming transactions,
 * with a Proxy, which packs calls to a remote binder. Clients call asInterface, which returns the
 * local object inside the same process and otherwise wraps the binder in a Proxy. Each Proxy
 * method writes the interface token and its arguments, sends a transaction code from the Stub's
 * constants, rethrows any remote exception and then reads the reply. The Stub checks the token and
 * dispatches by code: some cases call the abstract methods, while the two sso token cases read or
 * write the token store directly.
 */
package app.sso.auth;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import j0.a.a.sso_storage.TokenStore;
import shared.util.text.builder.FloatMath;
import tid.sktelecom.ssolib.SSOInterface;
import tid.sktelecom.ssolib.service.ReceiverService;

/**
 * Parameter names differ between this interface, the Stub and the Proxy, but arguments travel by
 * position: the Proxy writes them in parameter order and the Stub reads them back in the same
 * order.
 */
public interface SsoBindService extends IInterface {


    String getVersion() throws RemoteException;

    boolean hasToken(String serviceId, String sdkVersion) throws RemoteException;

    String[] listAccounts(String serviceId) throws RemoteException;

    String getTokenInfo(String loginId) throws RemoteException;

    boolean deleteToken(String loginId, String serviceId) throws RemoteException;

    boolean isRegistered(String loginId) throws RemoteException;

    boolean hasAccount(String deviceId, String sdkVersion) throws RemoteException;

    String[] listTokens(String serviceId, String deviceId) throws RemoteException;

    /**
     * Server-side base. A subclass supplies the abstract methods, and for the sso token
     * transactions the subclass must be a ReceiverService.ServiceBinder.
     */
    public static abstract class Stub extends Binder implements SsoBindService {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface can skip the Parcel round trip for callers in the same process.
            attachInterface(this, "tid.sktelecom.ssolib.BindService");
        }

        /**
         * A null binder gives null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static SsoBindService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // The local object is returned only when the binder was registered under the same
            // descriptor and implements this interface.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof SsoBindService) {
                return (SsoBindService) iface;
            }

            // A binder from another process, or one registered under another descriptor, is
            // wrapped so that every call goes through transact.
            return new SsoBindService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every case except the interface query calls enforceInterface with this descriptor
            // first, so a Parcel whose interface token does not match is rejected before any
            // argument is read.
            String descriptor = DESCRIPTOR;

            switch (code) {
                case TRANSACTION_listAccounts: {
                    data.enforceInterface(descriptor);
                    String serviceCode = data.readString();
                    String[] accounts = listAccounts(serviceCode);
                    reply.writeNoException();
                    reply.writeStringArray(accounts);
                    return true;
                }
                case TRANSACTION_listTokens: {
                    data.enforceInterface(descriptor);
                    String deviceId = data.readString();
                    String sdkVersion = data.readString();
                    // The two strings are passed to listTokens in the order they were read, which
                    // matches the order in which the Proxy wrote them.
                    String[] tokens = listTokens(deviceId, sdkVersion);
                    reply.writeNoException();
                    reply.writeStringArray(tokens);
                    return true;
                }
                // Both arguments are read from the Parcel, the call is logged, and the reply is a
                // null string.
                case TRANSACTION_ssoSyncToken: {
                    data.enforceInterface(descriptor);
                    data.readInt();
                    data.readString();
                    SsoLog.logDebug("ssoSyncToken");
                    reply.writeNoException();
                    reply.writeString(null);
                    return true;
                }
                // Handled here rather than through an abstract method: the case opens the token
                // store, checks the caller's SDK version and returns the stored token value for
                // the account.
                case TRANSACTION_ssoGetTokenInfo: {
                    data.enforceInterface(descriptor);
                    String account = data.readString();
                    String sdkVersion = data.readString();
                    // This cast is why a Stub subclass must be a ReceiverService.ServiceBinder;
                    // any other subclass fails here with a ClassCastException.
                    ReceiverService.ServiceBinder binder = (ReceiverService.ServiceBinder) this;
                    SsoLog.logEvent("ssoGetTokenInfo", "account=" + account + ", sdkVersion=" + sdkVersion);
                    // The time is taken before the store is opened, so the elapsed milliseconds in
                    // the log include opening the database and the version check.
                    long startTime = System.currentTimeMillis();
                    Context appContext = binder.service.getApplicationContext();
                    TokenStore tokenStore = SSOInterface.getDBHandler(appContext);
                    // The store is opened before any read.
                    tokenStore.openDatabase();
                    // The calling package is looked up from the Binder calling UID; a null name
                    // becomes an empty string, so the log text starts with just the suffix.
                    String caller = DeviceInfo2.getPackageNameForUid(appContext, Binder.getCallingUid());
                    if (caller == null) {
                        caller = "";
                    }
                    String tokenRes = null;
                    // A negative comparison means the caller's SDK is rejected: a fail entry is
                    // logged and the reply stays null, so the caller cannot tell a rejected
                    // version from a missing token.
                    if (ReceiverService.checkSdkVersion(binder.service, sdkVersion) < 0) {
                        SsoLog.logApiCall("_SSOPER_", "Sync", "fail",
                                binder.service.getApplicationContext().getApplicationInfo().packageName,
                                FloatMath.begin(caller, "_getTokenInfo,")
                                        .append(System.currentTimeMillis() - startTime).toString());
                    } else {
                        SsoLog.logApiCall("_SSOPER_", "Sync", "success",
                                binder.service.getApplicationContext().getApplicationInfo().packageName,
                                FloatMath.begin(caller, "_getTokenInfo,")
                                        .append(System.currentTimeMillis() - startTime).toString());
                        // The token is read only after the success entry is logged, so the logged
                        // time does not include this lookup.
                        tokenRes = tokenStore.getSsoTokenValue(account);
                    }
                    // The exception header is written first because the Proxy side calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeString(tokenRes);
                    return true;
                }
                // Saves a list of entries sent by the caller into the token store, after the same
                // SDK version check as the token read.
                case TRANSACTION_ssoPutTokenInfoAll: {
                    data.enforceInterface(descriptor);
                    // createStringArray returns null if the sender wrote a null array, and that
                    // null reaches savePackages unchanged.
                    String[] tokenList = data.createStringArray();
                    String sdkVersion = data.readString();
                    ReceiverService.ServiceBinder binder = (ReceiverService.ServiceBinder) this;
                    SsoLog.logEvent("ssoPutTokenInfoAll", "sdkVersion=" + sdkVersion);
                    long startTime = System.currentTimeMillis();
                    Context appContext = binder.service.getApplicationContext();
                    TokenStore tokenStore = SSOInterface.getDBHandler(appContext);
                    tokenStore.openDatabase();
                    String caller = DeviceInfo2.getPackageNameForUid(appContext, Binder.getCallingUid());
                    if (caller == null) {
                        caller = "";
                    }
                    if (ReceiverService.checkSdkVersion(binder.service, sdkVersion) < 0) {
                        SsoLog.logApiCall("_SSOPER_", "Sync", "fail",
                                binder.service.getApplicationContext().getApplicationInfo().packageName,
                                FloatMath.begin(caller, "_putTokenInfoAll,")
                                        .append(System.currentTimeMillis() - startTime).toString());
                    } else {
                        String packageName;
                        StringBuilder builder;
                        // Both outcomes of savePackages lead to the same package name and a fresh
                        // builder, so the success entry below is logged whether or not any entries
                        // were saved.
                        if (tokenStore.savePackages(tokenList) > 0) {
                            packageName = binder.service.getApplicationContext().getApplicationInfo().packageName;
                            builder = new StringBuilder();
                        } else {
                            packageName = binder.service.getApplicationContext().getApplicationInfo().packageName;
                            builder = new StringBuilder();
                        }
                        SsoLog.logApiCall("_SSOPER_", "Sync", "success", packageName,
                                builder.append(caller).append("_putTokenInfoAll,")
                                        .append(System.currentTimeMillis() - startTime).toString());
                    }
                    reply.writeNoException();
                    // The reply carries a null array in every outcome, so the caller gets no saved
                    // count.
                    reply.writeStringArray(null);
                    return true;
                }
                case TRANSACTION_hasAccount: {
                    data.enforceInterface(descriptor);
                    String tokenInfo = data.readString();
                    String serviceCode = data.readString();
                    boolean accountExists = hasAccount(tokenInfo, serviceCode);
                    reply.writeNoException();
                    // Booleans cross the binder as ints, 1 for true and 0 for false, and the Proxy
                    // reads any nonzero value as true.
                    reply.writeInt(accountExists ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteToken: {
                    data.enforceInterface(descriptor);
                    String deviceId = data.readString();
                    String serviceCode = data.readString();
                    boolean deleteResult = deleteToken(deviceId, serviceCode);
                    reply.writeNoException();
                    reply.writeInt(deleteResult ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasToken: {
                    data.enforceInterface(descriptor);
                    String deviceId = data.readString();
                    String sdkVersion = data.readString();
                    boolean hasTokenResult = hasToken(deviceId, sdkVersion);
                    reply.writeNoException();
                    reply.writeInt(hasTokenResult ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTokenInfo: {
                    data.enforceInterface(descriptor);
                    String deviceId = data.readString();
                    String tokenInfo = getTokenInfo(deviceId);
                    reply.writeNoException();
                    reply.writeString(tokenInfo);
                    return true;
                }
                case TRANSACTION_isRegistered: {
                    data.enforceInterface(descriptor);
                    String deviceId = data.readString();
                    boolean registered = isRegistered(deviceId);
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                }
                // Replies with a fixed version string and calls no method, so no subclass override
                // can change what remote callers see.
                case TRANSACTION_getVersion: {
                    data.enforceInterface(descriptor);
                    reply.writeNoException();
                    reply.writeString("1.1.40050");
                    return true;
                }
                // The interface query returns the descriptor without enforceInterface, because the
                // caller is asking which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }

            // Codes not listed above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side stub. Each method obtains two pooled Parcels, writes the token and
         * arguments, makes a synchronous transact (flags 0) and returns the decoded reply.
         */
        public static class Proxy implements SsoBindService {
            /**
             * Public and not final, so code holding a Proxy can replace the target binder.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token is written first because the Stub enforces it before it
                    // reads any argument.
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    remote.transact(SsoBindService.Stub.TRANSACTION_getVersion, data, reply, 0);
                    // readException rethrows any exception written by the remote side before the
                    // reply value is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both Parcels go back to the pool in the finally block, so they are released
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasToken(String deviceId, String sdkVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts at false, but it is returned only after a transact that did not throw,
                // because any exception propagates out of the try.
                boolean result = false;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(sdkVersion);
                    remote.transact(SsoBindService.Stub.TRANSACTION_hasToken, data, reply, 0);
                    reply.readException();
                    // A nonzero int is read as true, matching the 1 or 0 written by the Stub.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String[] listAccounts(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] values = null;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    remote.transact(SsoBindService.Stub.TRANSACTION_listAccounts, data, reply, 0);
                    reply.readException();
                    // Returns null when the remote side wrote a null array.
                    values = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return values;
            }

            @Override
            public String getTokenInfo(String loginId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String value = null;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(loginId);
                    remote.transact(SsoBindService.Stub.TRANSACTION_getTokenInfo, data, reply, 0);
                    reply.readException();
                    // Can be null, for example when the service rejected the SDK version or had no
                    // value to return.
                    value = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public boolean deleteToken(String loginId, String serviceCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(loginId);
                    // Written in the same order the Stub reads them: first the login id, then the
                    // service code.
                    data.writeString(serviceCode);
                    remote.transact(SsoBindService.Stub.TRANSACTION_deleteToken, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isRegistered(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    remote.transact(SsoBindService.Stub.TRANSACTION_isRegistered, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean hasAccount(String tokenInfo, String sdkVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(tokenInfo);
                    // The Stub reads these two strings in this order and hands them to hasAccount
                    // by position.
                    data.writeString(sdkVersion);
                    remote.transact(SsoBindService.Stub.TRANSACTION_hasAccount, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String[] listTokens(String deviceId, String version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] values = null;
                try {
                    data.writeInterfaceToken(SsoBindService.Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(version);
                    remote.transact(SsoBindService.Stub.TRANSACTION_listTokens, data, reply, 0);
                    reply.readException();
                    // The two arguments were written in order, so the remote listTokens receives
                    // deviceId first and version second.
                    values = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return values;
            }
        }

        /**
         * Must equal the string used in the Stub constructor and on the remote side, or
         * enforceInterface rejects the call.
         */
        public static final String DESCRIPTOR = "tid.sktelecom.ssolib.BindService";
        /**
         * FIRST_CALL_TRANSACTION is 1, so these codes run from 1 to 11; for example getVersion is
         * 1 + 7 = 8. Both sides must agree on every number, and changing one breaks clients that
         * still use the old value.
         */
        public static final int TRANSACTION_ssoSyncToken = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_ssoGetTokenInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_ssoPutTokenInfoAll = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_hasToken = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_listAccounts = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_getTokenInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        public static final int TRANSACTION_deleteToken = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_hasAccount = IBinder.FIRST_CALL_TRANSACTION + 10;
        public static final int TRANSACTION_listTokens = IBinder.FIRST_CALL_TRANSACTION + 8;
    }


}
