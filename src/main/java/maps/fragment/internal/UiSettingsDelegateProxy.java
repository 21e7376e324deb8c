package maps.fragment.internal;

import android.os.IBinder;

import maps.ipc.delegates.DelegateProxy;

/**
 * Proxy for a remote {@link UiSettingsDelegate}.
 */
public final class UiSettingsDelegateProxy extends DelegateProxy implements UiSettingsDelegate {

    public UiSettingsDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }
}
