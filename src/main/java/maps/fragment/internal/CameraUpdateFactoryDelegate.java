package maps.fragment.internal;

import android.os.IInterface;

/**
 * The remote factory of camera updates.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
}
