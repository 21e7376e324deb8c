/*
 * Carries install outcomes (success, failure, error, notify) from one process to another over
 * Binder. An implementation extends Stub, and onTransact unpacks each incoming parcel and calls
 * the matching abstract method. A sender uses asInterface to get an IInstallCallback: the Stub
 * itself when the binder lives in the same process, otherwise an InstallCallbackProxy that writes
 * the token and the arguments and calls transact with the matching code. Both sides must write and
 * read the arguments in the same order under the same transaction codes, or values land in the
 * wrong parameters.
 */
package com.skt.TStoreSeedInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *	패키지 설치관련 콜백 인터페이스
 */
public interface IInstallCallback extends IInterface {
    /**
     * A local-object implementation of the {@link IInstallCallback} interface.
     */
    public static abstract class Stub extends Binder implements IInstallCallback {
        /**
         * Written first into every proxy parcel and checked by enforceInterface on receipt. It is
         * also the key that queryLocalInterface looks up, so it must equal the string used by the
         * process on the other end.
         */
        private static final String DESCRIPTOR = "com.skt.TStoreSeedInterface.IInstallCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface in the same
            // process find it and skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IInstallCallback interface,
         * generating a proxy if needed.
         */
        public static IInstallCallback asInterface(IBinder obj) {
            // A null binder maps to a null callback rather than to a proxy around nothing.
            if (obj == null) {
                return null;
            }

            // Returns the attached Stub only when the binder belongs to this process; for a binder
            // from another process it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IInstallCallback) {
                return ((IInstallCallback) iin);
            }

            // Otherwise every call must cross the process boundary, so wrap the binder in a proxy
            // that marshals the arguments.
            return new InstallCallbackProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public static class InstallCallbackProxy implements IInstallCallback {
            public IBinder remote;

            public InstallCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void installSuccess(String packageName, int installType) throws RemoteException {
                // Both parcels come from the shared pool; the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(packageName);
                    _data.writeInt(installType);

                    // Flags 0 makes this a blocking call that waits for the receiver's onTransact.
                    // readException then rethrows any exception the receiver recorded in the
                    // reply.
                    remote.transact(Stub.TRANSACTION_installSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installFail(String packageName, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(packageName);
                    _data.writeInt(result);

                    remote.transact(Stub.TRANSACTION_installFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installError(int errCode, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeInt(errCode);
                    _data.writeString(errMsg);

                    remote.transact(Stub.TRANSACTION_installError, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installNotify(String packageName, boolean isSuccess, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(packageName);
                    // The boolean travels as 1 or 0; the receiver treats any nonzero int as true.
                    _data.writeInt((isSuccess ? 1 : 0));
                    _data.writeInt(errorCode);

                    remote.transact(Stub.TRANSACTION_installNotify, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION, shared by the proxy and
         * onTransact. Renumbering one side alone would route a call to a different method.
         */
        static final int TRANSACTION_installSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_installFail = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_installError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_installNotify = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Each case checks the token, reads the arguments in the order the proxy wrote them, and
         * calls the implementation. It then writes the no-exception header that the proxy's
         * readException expects and returns true to mark the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a query for the interface name with DESCRIPTOR, without calling any
                // callback method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_installSuccess: {
                    // Rejects the parcel if it does not start with this interface's token, so a
                    // parcel meant for another interface is never decoded here.
                    data.enforceInterface(DESCRIPTOR);

                    String packageName = data.readString();
                    int installType = data.readInt();
                    installSuccess(packageName, installType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_installFail: {
                    data.enforceInterface(DESCRIPTOR);

                    String packageName = data.readString();
                    int result = data.readInt();
                    installFail(packageName, result);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_installError: {
                    data.enforceInterface(DESCRIPTOR);

                    int errCode = data.readInt();
                    String errMsg = data.readString();
                    installError(errCode, errMsg);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_installNotify: {
                    data.enforceInterface(DESCRIPTOR);

                    String packageName = data.readString();
                    // Reads the two ints in the same order the proxy wrote them: the flag first,
                    // then the error code.
                    boolean isSuccess = (data.readInt() != 0);
                    int errorCode = data.readInt();
                    installNotify(packageName, isSuccess, errorCode);
                    reply.writeNoException();
                    return true;
                }
            }

            // Codes outside this interface go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * @param packageName
     *            설치 성공한 패키지 이름
     * @param installType
     *            설치 성공한 타입
     * @throws android.os.RemoteException
     */
    public void installSuccess(String packageName, int installType) throws RemoteException;


    /**
     * @param packageName
     *            설치 실패한 패키지 이름
     * @param result
     *            설치 실패 타입
     * @throws android.os.RemoteException
     */
    public void installFail(String packageName, int result) throws RemoteException;


    /**
     * @param errCode
     *            에러 코드
     * @param errMsg
     *            에러 메시지
     * @throws android.os.RemoteException
     */
    public void installError(int errCode, String errMsg) throws RemoteException;


    /**
     * @param packageName
     *            설치된 패키지 이름
     * @param isSuccess
     *            성공 여부 값
     * @param errorCode
     *            실패할 경우 실패 코드값
     * @throws android.os.RemoteException
     */
    public void installNotify(String packageName, boolean isSuccess, int errorCode) throws RemoteException;
}
