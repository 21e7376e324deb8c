/*
 * Lets a client ask another process to install an APK from a Uri, optionally with an int type, to
 * cancel the install, and to register or unregister an IInstallCallback for results. Stub,
 * asInterface and RemoteInstallServiceProxy follow the same pattern as IInstallCallback: a local
 * Stub is returned directly, and a binder from another process is wrapped in a proxy that packs
 * arguments and calls transact. Callbacks travel as binder objects. The proxy writes
 * cb.asBinder(), and onTransact turns the binder back into an IInstallCallback with
 * IInstallCallback.Stub.asInterface, so the service can call the client back across processes. A
 * Uri is preceded by a presence flag so that null can be sent.
 */
package com.skt.TStoreSeedInterface;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 패키지 설치를 위한 원격 서비스 인터페이스
 */
public interface IRemoteInstallService extends IInterface {

    /**
     * apk 를 설치한다.
     *
     * @param uri 설치할 apk 의 URI
     */
    public void installApk(Uri uri) throws RemoteException;


    /**
     * 설치 콜백을 등록한다.
     *
     * @param cb
     *      설치 콜백 인터페이스
     */
    public void registerInstallCallback(IInstallCallback cb) throws RemoteException;


    /**
     * 설치 콜백을 해제한다.
     *
     * @param cb
     *      설치 콜백 인터페이스
     */
    public void unRegisterInstallCallback(IInstallCallback cb) throws RemoteException;


    /**
     * 패키지 설치를 취소한다.
     */
    public void cancelInstall() throws RemoteException;

    /**
     * 타입 값과 함께 apk 를 설치한다.
     *
     * @param uri 설치할 apk 의 URI
     * @param type 타입 값
     *
     */
    public void installApk2(Uri uri, int type) throws RemoteException;


    /**
     * A local-object implementation of the {@link IRemoteInstallService} interface.
     */
    public static abstract class Stub extends Binder implements IRemoteInstallService {
        /**
         * Token checked by enforceInterface on every call and used as the key for
         * queryLocalInterface; both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.skt.TStoreSeedInterface.IRemoteInstallService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Makes this object visible to queryLocalInterface, so callers in the same process get
            // it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteInstallService interface,
         * generating a proxy if needed.
         */
        public static IRemoteInstallService asInterface(IBinder obj) {
            // A null binder gives a null service, not a proxy.
            if (obj == null) {
                return null;
            }

            // Non-null only when the service object lives in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IRemoteInstallService) {
                return ((IRemoteInstallService) iin);
            }

            // For a remote service, every method call becomes a transact on the wrapped binder.
            return new RemoteInstallServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public static class RemoteInstallServiceProxy implements IRemoteInstallService {
            public IBinder remote;

            public RemoteInstallServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void installApk(Uri uri) throws RemoteException {
                // Both parcels are pooled; the finally block recycles them even when the call
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // A Uri is sent as the flag 1 followed by its fields, and null as the flag 0
                    // alone. onTransact reads the flag first, so a null Uri arrives as null rather
                    // than failing to unparcel.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 means the call waits until the service's onTransact has returned.
                    remote.transact(Stub.TRANSACTION_installApk, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerInstallCallback(IInstallCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback goes as a live binder, not as copied data, so the receiver can
                    // invoke it later. A null callback is written as a null binder, which
                    // asInterface on the receiving side turns back into null.
                    if (cb != null) {
                        _data.writeStrongBinder(cb.asBinder());
                    } else {
                        _data.writeStrongBinder(null);
                    }

                    remote.transact(Stub.TRANSACTION_registerInstallCallback, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void unRegisterInstallCallback(IInstallCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same binder encoding as registration, so the service receives the
                    // same binder it was given at registration.
                    if (cb != null) {
                        _data.writeStrongBinder(cb.asBinder());
                    } else {
                        _data.writeStrongBinder(null);
                    }
                    remote.transact(Stub.TRANSACTION_unRegisterInstallCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Carries no arguments; the parcel holds only the interface token.
             */
            public void cancelInstall() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(Stub.TRANSACTION_cancelInstall, _data, _reply, 0);

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void installApk2(Uri uri, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The type is written after the Uri and read after it in onTransact. Its
                    // position depends on how much the Uri wrote, so the two must stay in this
                    // order.
                    _data.writeInt(type);

                    remote.transact(Stub.TRANSACTION_installApk2, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


        /**
         * Offsets 0 to 4, shared by the proxy and onTransact. Changing a code on one side only
         * would dispatch a call to a different method.
         */
        static final int TRANSACTION_installApk = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerInstallCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unRegisterInstallCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_cancelInstall = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_installApk2 = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Each case verifies the token, rebuilds the arguments in the order the proxy wrote them,
         * and calls the implementation. It then writes the no-exception header and returns true.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers an interface-name query with DESCRIPTOR and calls no service method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_installApk: {
                    data.enforceInterface(DESCRIPTOR);

                    Uri uri;
                    // A nonzero flag means Uri fields follow; 0 means the sender passed null and
                    // nothing else was written for it.
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }

                    installApk(uri);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerInstallCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    // A binder from another process comes back as a new InstallCallbackProxy. The
                    // caller's own Stub comes back when both sides share a process. A null binder
                    // gives null.
                    IInstallCallback cb = IInstallCallback.Stub.asInterface(data.readStrongBinder());
                    registerInstallCallback(cb);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_unRegisterInstallCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    IInstallCallback cb = IInstallCallback.Stub.asInterface(data.readStrongBinder());
                    unRegisterInstallCallback(cb);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelInstall: {
                    data.enforceInterface(DESCRIPTOR);

                    this.cancelInstall();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_installApk2: {
                    data.enforceInterface(DESCRIPTOR);

                    Uri uri;
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }

                    // Read only after the optional Uri, matching the proxy's write order.
                    int type = data.readInt();
                    installApk2(uri, type);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface does not define fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
