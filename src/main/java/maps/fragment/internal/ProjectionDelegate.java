package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote projection of a map.
 */
public interface ProjectionDelegate extends IInterface {
}
