package maps.fragment.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import maps.dynamic.ObjectWrapper;
import maps.dynamic.WrappedObject;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.ParcelHelper;

/**
 * Proxy for a remote {@link MapViewDelegate}.
 */
public final class MapViewDelegateProxy extends DelegateProxy implements MapViewDelegate {

    public MapViewDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    public final void onCreate(Bundle savedInstanceState) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelHelper.writeParcelable(data, savedInstanceState);
        transact(3, data);
    }

    /**
     * The map's view, as a handle to unwrap with {@link ObjectWrapper#unwrap}.
     */
    public final WrappedObject createView(WrappedObject inflater, WrappedObject container, Bundle savedInstanceState) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelHelper.writeInterface(data, inflater);
        ParcelHelper.writeInterface(data, container);
        ParcelHelper.writeParcelable(data, savedInstanceState);
        Parcel reply = transactAndRead(4, data);
        WrappedObject view = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }
}
