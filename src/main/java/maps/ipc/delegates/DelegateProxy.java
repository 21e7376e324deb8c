package maps.ipc.delegates;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Convenience base class for handle-proxy implementations.
 */
public class DelegateProxy implements IInterface {

    /**
     * Every request goes to this remote object, and asBinder returns it, so both sides talk to the
     * same binder.
     */
    public final IBinder binder;
    public final String descriptor;

    public DelegateProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Performs the specified transaction with the {@link #binder}, which processes the specified
     * {@link android.os.Parcel} request and returns a reply.
     *
     * @param code the transaction
     * @param data the request data
     * @return the reply
     */
    public final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        // On success the caller owns the reply and must recycle it. The request parcel is recycled
        // in every case.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so a remote failure
            // surfaces here instead of as unreadable reply data.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // Recycle the reply in case of RuntimeException or RemoteException.
            reply.recycle();
            throw e;
        } finally {
            // always recycle the request
            data.recycle();
        }
        return reply;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Convenience method for transactions without reply parcel.
     */
    public final void transact(int code, Parcel data) throws RemoteException {
        // A reply parcel is still needed so remote exceptions can be read. Both parcels are
        // released before returning.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Convenience method to get a new parcel for a request, with enforced interface token. The
     * parcel must not be recycled by the caller. Use {@link #transactAndRead(int, Parcel)} instead
     * to process a transaction and release the parcel automatically.
     *
     * @return the request data parcel
     */
    public final Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        // The token must be the first thing written. The stub side's enforceInterface checks it
        // against its own descriptor.
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
