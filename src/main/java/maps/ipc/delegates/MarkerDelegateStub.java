/*
 * Turns a reply binder into a MarkerDelegate: null stays null, a binder from this process yields
 * its local implementation, and any other binder becomes a MarkerDelegateProxy.
 */
package maps.ipc.delegates;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerDelegateStub extends DelegateStub implements MarkerDelegate {

    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) return null;

        IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (iface instanceof MarkerDelegate) {
            return (MarkerDelegate) iface;
        }

        return new MarkerDelegateProxy(binder);
    }

    protected MarkerDelegateStub() {
        super(null);
    }

}
