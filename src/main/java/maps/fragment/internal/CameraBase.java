package maps.fragment.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import maps.ipc.delegates.DelegateStub;
import maps.ipc.delegates.ParcelHelper;

/**
 * Binder the remote map calls on a tap on the map (call 1, with the tapped point).
 */
public class CameraBase extends DelegateStub {

    public CameraBase() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    public void onMapClick(LatLng point) throws RemoteException {
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) return false;
        onMapClick(ParcelHelper.readParcelable(data, LatLng.CREATOR));
        reply.writeNoException();
        return true;
    }
}
