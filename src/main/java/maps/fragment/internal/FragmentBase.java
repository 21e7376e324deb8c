package maps.fragment.internal;

import android.os.Parcel;
import android.os.RemoteException;

import maps.fragment.model.Marker;
import maps.ipc.delegates.DelegateStub;
import maps.ipc.delegates.MarkerDelegate;
import maps.ipc.delegates.MarkerDelegateStub;

/**
 * Binder the remote map calls on a tap on a marker (call 1, with the marker's binder); the reply
 * says whether the tap was consumed.
 */
public class FragmentBase extends DelegateStub {

    public FragmentBase() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    public boolean onMarkerClick(Marker marker) throws RemoteException {
        return false;
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) return false;
        MarkerDelegate delegate = MarkerDelegateStub.asInterface(data.readStrongBinder());
        boolean consumed = onMarkerClick(delegate != null ? new Marker(delegate) : null);
        reply.writeNoException();
        reply.writeInt(consumed ? 1 : 0);
        return true;
    }
}
