/*
 * setMapEnabled casts the stored delegate to its proxy, writes the flag into a fresh request
 * parcel and sends it with transaction code 8. A RemoteException is rethrown as a MapsException.
 */
package maps.fragment;

import android.os.Parcel;
import android.os.RemoteException;

import maps.fragment.internal.UiSettingsDelegate;
import maps.fragment.internal.UiSettingsDelegateProxy;
import maps.fragment.model.MapsException;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.ParcelHelper;

// Sends a boolean setting to the remote settings delegate.
public final class RemoteWrapper {
    /**
     * Must be a UiSettingsDelegateProxy, otherwise the cast in setMapEnabled throws
     * ClassCastException.
     */
    public final UiSettingsDelegate remote;

    public RemoteWrapper(UiSettingsDelegate remote) {
        this.remote = remote;
    }

    public final void setMapEnabled(boolean mapEnabled) {
        try {
            DelegateProxy proxy = (UiSettingsDelegateProxy) this.remote;
            Parcel parcel = proxy.obtainRequest();
            ParcelHelper.writeBoolean(parcel, mapEnabled);
            proxy.transact(8, parcel);
        } catch (RemoteException e) {
            throw new MapsException(e);
        }
    }
}
