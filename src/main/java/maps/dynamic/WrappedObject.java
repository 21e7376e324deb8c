package maps.dynamic;

import android.os.IInterface;

/**
 * An object passed across the map binder as an opaque handle
 * (com.google.android.gms.dynamic.IObjectWrapper).
 */
public interface WrappedObject extends IInterface {
}
