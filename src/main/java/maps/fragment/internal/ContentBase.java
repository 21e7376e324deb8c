package maps.fragment.internal;

import android.os.Parcel;
import android.os.RemoteException;

import maps.ipc.delegates.DelegateStub;

/**
 * Binder the remote map calls when the camera changes.
 */
public class ContentBase extends DelegateStub {

    public ContentBase() {
        super("com.google.android.gms.maps.internal.IOnCameraChangeListener");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The listener has no calls of its own: every call is acknowledged.
        reply.writeNoException();
        return true;
    }
}
