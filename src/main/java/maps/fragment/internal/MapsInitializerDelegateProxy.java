package maps.fragment.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import maps.dynamic.WrappedObject;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.ParcelHelper;

/**
 * Proxy for the remote map creator.
 */
public final class MapsInitializerDelegateProxy extends DelegateProxy implements MapsInitializerDelegate {

    public MapsInitializerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICreator");
    }

    /**
     * Hands the creator the resources of the services package and the client's version.
     */
    public final void init(WrappedObject resources, int version) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelHelper.writeInterface(data, resources);
        data.writeInt(version);
        transact(6, data);
    }

    @Override
    public final MapViewDelegate createViewDelegate(WrappedObject activity) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelHelper.writeInterface(data, activity);
        Parcel reply = transactAndRead(2, data);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        if (binder == null) return null;
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IMapFragmentDelegate");
        return iface instanceof MapViewDelegate ? (MapViewDelegate) iface : new MapViewDelegateProxy(binder);
    }

    @Override
    public final CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException {
        Parcel reply = transactAndRead(4, obtainRequest());
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        if (binder == null) return null;
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
        return iface instanceof CameraUpdateFactoryDelegate ? (CameraUpdateFactoryDelegate) iface : new CameraUpdateFactoryDelegateProxy(binder);
    }
}
