/*
 * Wraps a remote map delegate and turns each map call into a binder transaction through the
 * DelegateProxy helpers. Every method builds a request with obtainRequest, which writes the
 * interface token, adds its arguments and sends it with its own fixed transaction code.
 * transactAndRead returns a reply that the method must recycle, while transact recycles both
 * parcels itself. Returned binders are wrapped as local objects or proxies, and RemoteException is
 * rethrown as MapsException. UI settings are fetched once and cached in a field that later calls
 * share.
 */
package maps.fragment;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import maps.fragment.internal.MapDelegate;
import maps.fragment.internal.MapDelegateProxy;
import maps.fragment.internal.ProjectionDelegate;
import maps.fragment.internal.ProjectionDelegateProxy;
import maps.fragment.internal.UiSettingsDelegate;
import maps.fragment.internal.UiSettingsDelegateProxy;
import maps.fragment.model.MapsException;
import maps.fragment.model.Marker;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.MarkerDelegate;
import maps.ipc.delegates.MarkerDelegateStub;
import maps.ipc.delegates.ParcelHelper;

import app.common.CollectionUtil;

/**
 * Wrapper around the remote map delegate.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedListener {
    }

    public interface OnCameraChangeListener {
    }

    public interface OnCameraIdleListener {
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
    }

    /**
     * Cache filled by the first getUiSettings call; while it is null, the next call asks the
     * remote side again.
     */
    public RemoteWrapper uiSettings;
    public final MapDelegate delegate;

    public GoogleMap(MapDelegate delegate) {
        CollectionUtil.checkNotNull(delegate);
        this.delegate = delegate;
    }

    /**
     * Sends a request with no arguments and reads a CameraPosition from the reply with its
     * CREATOR; the reply is recycled here, while transactAndRead has already recycled the request.
     */
    public final CameraPosition getCameraPosition() {
        try {
            DelegateProxy proxy = (MapDelegateProxy) delegate;
            Parcel reply = proxy.transactAndRead(1, proxy.obtainRequest());
            CameraPosition position = ParcelHelper.readParcelable(reply, CameraPosition.CREATOR);
            reply.recycle();
            return position;
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final Projection getProjection() {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel reply = proxy.transactAndRead(26, proxy.obtainRequest());
            IBinder binder = reply.readStrongBinder();
            ProjectionDelegate projection;
            // A null binder still yields a Projection, whose delegate is then null.
            if (binder == null) {
                projection = null;
            } else {
                // queryLocalInterface returns the implementation itself when the binder belongs to
                // this process, so no proxy layer is added; a binder from another process gets a
                // ProjectionDelegateProxy instead.
                IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                projection = iface instanceof ProjectionDelegate ? (ProjectionDelegate) iface : new ProjectionDelegateProxy(binder);
            }
            reply.recycle();
            return new Projection(projection);
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final RemoteWrapper getUiSettings() {
        try {
            // Only a call that finds the field null performs the transaction; later calls return
            // the same RemoteWrapper, even one wrapping a null delegate.
            if (this.uiSettings == null) {
                DelegateProxy proxy = (MapDelegateProxy) this.delegate;
                Parcel reply = proxy.transactAndRead(25, proxy.obtainRequest());
                IBinder binder = reply.readStrongBinder();
                UiSettingsDelegate settings;
                if (binder == null) {
                    settings = null;
                } else {
                    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    settings = iface instanceof UiSettingsDelegate ? (UiSettingsDelegate) iface : new UiSettingsDelegateProxy(binder);
                }
                reply.recycle();
                this.uiSettings = new RemoteWrapper(settings);
            }
            return this.uiSettings;
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final void moveCamera(CameraUpdateWrapper cu) {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel data = proxy.obtainRequest();
            // Writes the wrapped camera update as a strong interface; a null cu fails here with
            // NullPointerException before any transaction.
            ParcelHelper.writeStrongInterface(data, cu.cameraUpdate);
            // transact recycles both the request and its own reply, so data must not be used
            // afterwards.
            proxy.transact(4, data);
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel data = proxy.obtainRequest();
            ParcelHelper.writeParcelable(data, options);
            Parcel reply = proxy.transactAndRead(11, data);
            // asInterface maps a null binder to null, and otherwise yields a local MarkerDelegate
            // or a MarkerDelegateProxy.
            MarkerDelegate delegate = MarkerDelegateStub.asInterface(reply.readStrongBinder());
            reply.recycle();
            // A null delegate gives a null result rather than a Marker wrapping null.
            return delegate != null ? new Marker(delegate) : null;

        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final void setMapType(int type) {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel data = proxy.obtainRequest();
            // The type is written as a raw int, and this side does no range check on it.
            data.writeInt(type);
            proxy.transact(16, data);
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final void setOnMapClickListener(final OnMapClickListener listener) {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel data = proxy.obtainRequest();
            // A non-null listener is wrapped in a stub binder that the remote side can call back
            // through; a null listener sends null in its place.
            ParcelHelper.writeStrongInterface(data,
                    listener != null ? new MapClickListenerStub(listener) : null);
            proxy.transact(28, data);
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }

    public final void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        try {
            DelegateProxy proxy = (MapDelegateProxy) this.delegate;
            Parcel data = proxy.obtainRequest();
            // Same pattern as the map click listener, but the listener is wrapped in a
            // MarkerClickListenerStub and sent with a different transaction code.
            ParcelHelper.writeStrongInterface(data,
                    listener != null ? new MarkerClickListenerStub(listener) : null);
            proxy.transact(30, data);
        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }
    }
}
