/*
 * Turns a binder into a BitmapDescriptorFactoryDelegate: null stays null, a binder from this
 * process yields its local implementation, and any other binder is wrapped in a proxy.
 */
package maps.ipc.delegates;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stub for {@link BitmapDescriptorFactoryDelegate} implementations.
 */
public abstract class BitmapDescriptorFactoryDelegateStub extends DelegateStub implements BitmapDescriptorFactoryDelegate {

    public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        // MapsInitializer hands a null result from here to checkNotNull before storing it.
        if (binder == null) return null;

        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (iface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate) iface;
        }

        return new BitmapDescriptorFactoryDelegateProxy(binder);
    }

    protected BitmapDescriptorFactoryDelegateStub() {
        super(null);
    }

}
