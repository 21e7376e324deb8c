/*
 * Wraps a projection delegate and fetches the map's visible region from it over a binder
 * transaction, rethrowing RemoteException as MapsException.
 */
package maps.fragment;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.VisibleRegion;

import maps.fragment.internal.ProjectionDelegate;
import maps.fragment.internal.ProjectionDelegateProxy;
import maps.fragment.model.MapsException;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.ParcelHelper;

public final class Projection {

    public final ProjectionDelegate delegate;

    /**
     * delegate may be null when GoogleMap.getProjection received no binder.
     */
    public Projection(ProjectionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Reads the VisibleRegion from the reply with its CREATOR, then recycles the reply;
     * transactAndRead has already recycled the request parcel.
     */
    public final VisibleRegion getVisibleRegion() {
        try {
            DelegateProxy proxy = (ProjectionDelegateProxy) this.delegate;
            Parcel reply = proxy.transactAndRead(3, proxy.obtainRequest());
            VisibleRegion region = ParcelHelper.readParcelable(reply, VisibleRegion.CREATOR);
            reply.recycle();
            return region;
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }
}
