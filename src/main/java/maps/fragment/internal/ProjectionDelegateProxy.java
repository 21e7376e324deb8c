package maps.fragment.internal;

import android.os.IBinder;

import maps.ipc.delegates.DelegateProxy;

/**
 * Proxy for a remote {@link ProjectionDelegate}.
 */
public final class ProjectionDelegateProxy extends DelegateProxy implements ProjectionDelegate {

    public ProjectionDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }
}
