/*
 * Adapts an OnMapReadyCallback to MapReadyBase. Every onMapReady call builds a fresh GoogleMap
 * around the incoming GoogleMapDelegate and hands it to the stored callback.
 */
package maps.fragment;

import android.os.RemoteException;

import maps.fragment.internal.GoogleMapDelegate;
import maps.fragment.internal.MapReadyBase;

public final class MapLoadedStub extends MapReadyBase {
    public final OnMapReadyCallback onMapReadyCallback;

    public MapLoadedStub(OnMapReadyCallback onMapReadyCallback) {
        this.onMapReadyCallback = onMapReadyCallback;
    }

    @Override
    public final void onMapReady(GoogleMapDelegate remote) throws RemoteException {
        this.onMapReadyCallback.onMapReady(new GoogleMap(remote));
    }
}
