package maps.fragment.internal;

import android.os.Parcel;
import android.os.RemoteException;

import maps.ipc.delegates.DelegateStub;

/**
 * Binder the remote map calls while a marker is dragged.
 */
public class LocationBase extends DelegateStub {

    public LocationBase() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The listener has no calls of its own: every call is acknowledged.
        reply.writeNoException();
        return true;
    }
}
