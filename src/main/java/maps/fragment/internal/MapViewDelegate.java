package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote map of a map fragment (com.google.android.gms.maps.internal.IMapFragmentDelegate).
 */
public interface MapViewDelegate extends IInterface {
}
