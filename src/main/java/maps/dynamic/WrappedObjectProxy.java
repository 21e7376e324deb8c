package maps.dynamic;

import android.os.IBinder;

import maps.ipc.delegates.DelegateProxy;

/**
 * A handle received from the remote side.
 */
public final class WrappedObjectProxy extends DelegateProxy implements WrappedObject {

    public WrappedObjectProxy(IBinder binder) {
        super(binder, ObjectWrapper.DESCRIPTOR);
    }
}
