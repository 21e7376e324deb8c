package maps.fragment;

import com.google.android.gms.maps.model.LatLng;

import maps.fragment.internal.CameraBase;

/**
 * Passes the remote map's taps to an {@link GoogleMap.OnMapClickListener}.
 */
public final class MapClickListenerStub extends CameraBase {
    public final GoogleMap.OnMapClickListener listener;

    public MapClickListenerStub(GoogleMap.OnMapClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMapClick(LatLng point) {
        listener.onMapClick(point);
    }
}
