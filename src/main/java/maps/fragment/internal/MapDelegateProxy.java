package maps.fragment.internal;

import android.os.IBinder;

import maps.ipc.delegates.DelegateProxy;

/**
 * Proxy for a remote {@link GoogleMapDelegate}.
 */
public final class MapDelegateProxy extends DelegateProxy implements GoogleMapDelegate {

    public MapDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }
}
