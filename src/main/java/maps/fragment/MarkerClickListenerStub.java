package maps.fragment;

import maps.fragment.internal.FragmentBase;
import maps.fragment.model.Marker;

/**
 * Passes the remote map's marker taps to an {@link GoogleMap.OnMarkerClickListener}.
 */
public final class MarkerClickListenerStub extends FragmentBase {
    public final GoogleMap.OnMarkerClickListener listener;

    public MarkerClickListenerStub(GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return listener.onMarkerClick(marker);
    }
}
