package maps.fragment.internal;

import android.os.RemoteException;

import maps.dynamic.WrappedObject;

/**
 * The calls of the remote map creator.
 */
public interface MapsInitializerDelegate extends MapsInitializerFactory {

    /**
     * A new remote map for a fragment of the wrapped activity.
     */
    MapViewDelegate createViewDelegate(WrappedObject activity) throws RemoteException;

    CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException;
}
