package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote map (com.google.android.gms.maps.internal.IGoogleMapDelegate).
 */
public interface MapDelegate extends IInterface {
}
