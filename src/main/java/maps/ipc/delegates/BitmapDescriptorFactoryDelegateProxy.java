/*
 * Client-side proxy that wraps a remote binder as a BitmapDescriptorFactoryDelegate, stamping each
 * request from obtainRequest with the factory's interface descriptor.
 */
package maps.ipc.delegates;

import android.os.IBinder;

/**
 * Proxy for {@link BitmapDescriptorFactoryDelegate} implementations.
 */
public final class BitmapDescriptorFactoryDelegateProxy extends DelegateProxy implements BitmapDescriptorFactoryDelegate {

    public BitmapDescriptorFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

}
