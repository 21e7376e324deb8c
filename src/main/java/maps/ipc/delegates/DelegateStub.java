package maps.ipc.delegates;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Convenience base class for handle-stub implementations.
 */
public class DelegateStub extends Binder implements IInterface {
    public DelegateStub(String descriptor) {
        super();
        // Registers this object so queryLocalInterface with the same descriptor returns it
        // in-process instead of a proxy.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Call codes skip Binder's own handling and must start with this stub's interface token,
        // or enforceInterface throws SecurityException.
        boolean handled = false;

        // Binder.INTERFACE_TRANSACTION has a value of 0x5f4e5446,
        // call transactions use codes up to 0xFFFFFF
        if (code > 0xFFFFFF) {
            // handle generic interactions such as INTERFACE_TRANSACTION
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // handle enforced descriptor
            data.enforceInterface(getInterfaceDescriptor());
        }

        // A system code that Binder did not recognise still reaches dispatchTransaction, without
        // any token check.
        if (!handled) {
            // only handle requests if we did not handle an internal transaction
            return dispatchTransaction(code, data, reply, flags);
        } else {
            // return success
            return true;
        }
    }

    /**
     * Dispatches a transaction to the specific implementation. For call transactions the
     * descriptor has already been enforced on the argument parcels.
     *
     * @see #onTransact(int, android.os.Parcel, android.os.Parcel, int)
     */
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
