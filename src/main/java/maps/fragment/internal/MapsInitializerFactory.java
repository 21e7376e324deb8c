package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote creator of the map code (com.google.android.gms.maps.internal.ICreator).
 */
public interface MapsInitializerFactory extends IInterface {
}
