/*
 * Empty binder interface that types remote marker handles.
 */
package maps.ipc.delegates;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {

}
