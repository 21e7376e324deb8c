package maps.fragment.internal;

import android.os.Parcel;
import android.os.RemoteException;

import maps.ipc.delegates.DelegateStub;

/**
 * Binder the remote map calls when a marker was added.
 */
public class FileOperationType extends DelegateStub {

    public FileOperationType() {
        super("com.google.android.gms.maps.internal.IOnMarkerAddedCallback");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The listener has no calls of its own: every call is acknowledged.
        reply.writeNoException();
        return true;
    }
}
