package maps.fragment.internal;

import android.os.IBinder;

import maps.ipc.delegates.DelegateProxy;

/**
 * Proxy for a remote {@link CameraUpdateFactoryDelegate}.
 */
public final class CameraUpdateFactoryDelegateProxy extends DelegateProxy implements CameraUpdateFactoryDelegate {

    public CameraUpdateFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }
}
