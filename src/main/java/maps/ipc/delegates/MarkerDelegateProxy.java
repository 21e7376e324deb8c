/*
 * Proxy wrapping a remote marker binder, tagging its requests with the marker interface
 * descriptor.
 */
package maps.ipc.delegates;

import android.os.IBinder;

public final class MarkerDelegateProxy extends DelegateProxy implements MarkerDelegate {

    public MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

}
