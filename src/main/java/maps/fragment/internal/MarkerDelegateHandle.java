package maps.fragment.internal;

import android.os.IInterface;

/**
 * A handle to a remote marker.
 */
public interface MarkerDelegateHandle extends IInterface {
}
