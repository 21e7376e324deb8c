/*
 * Empty binder interface that types remote bitmap descriptor factory handles.
 */
package maps.ipc.delegates;

import android.os.IInterface;

public interface BitmapDescriptorFactoryDelegate extends IInterface {

}
