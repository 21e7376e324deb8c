/*
 * Adapts an OnMapReadyCallback to MapReadyBase. Each onMapReady call wraps the incoming
 * GoogleMapDelegate in a new GoogleMap and passes it to the stored callback.
 */
package maps.fragment;

import android.os.RemoteException;

import maps.fragment.internal.GoogleMapDelegate;
import maps.fragment.internal.MapReadyBase;

public final class MapCallbackStub extends MapReadyBase {
    public final OnMapReadyCallback onMapReadyCallback;

    public MapCallbackStub(OnMapReadyCallback onMapReadyCallback) {
        this.onMapReadyCallback = onMapReadyCallback;
    }

    @Override
    public final void onMapReady(GoogleMapDelegate remote) throws RemoteException {
        this.onMapReadyCallback.onMapReady(new GoogleMap(remote));
    }
}
