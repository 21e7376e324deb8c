package maps.fragment.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import maps.ipc.delegates.DelegateStub;

/**
 * Binder the remote map calls when the map is ready (call 1, with the map's binder).
 */
public abstract class MapReadyBase extends DelegateStub {

    public MapReadyBase() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    public abstract void onMapReady(GoogleMapDelegate remote) throws RemoteException;

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) return false;
        IBinder binder = data.readStrongBinder();
        GoogleMapDelegate map = null;
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            map = iface instanceof GoogleMapDelegate ? (GoogleMapDelegate) iface : new MapDelegateProxy(binder);
        }
        onMapReady(map);
        reply.writeNoException();
        return true;
    }
}
