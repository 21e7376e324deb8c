package maps.fragment.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import app.common.CollectionUtil;
import maps.common.ConnectionException;
import maps.dynamic.ObjectWrapper;
import maps.fragment.model.MapsException;

/**
 * Loads the map creator from the services package once, and keeps it.
 */
public final class MapsInitializerLoader {

    private static MapsInitializerFactory factory;

    private MapsInitializerLoader() {
    }

    public static synchronized MapsInitializerFactory loadFactory(Context context) throws ConnectionException {
        CollectionUtil.checkNotNull(context);
        if (factory != null) {
            return factory;
        }
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new ConnectionException(status);
        }
        Context remote = GooglePlayServicesUtil.getRemoteContext(context);
        if (remote == null) {
            throw new ConnectionException(ConnectionResult.SERVICE_MISSING);
        }
        IBinder binder;
        try {
            binder = (IBinder) remote.getClassLoader()
                    .loadClass("com.google.android.gms.maps.internal.CreatorImpl")
                    .newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to load the map creator", e);
        }
        MapsInitializerDelegateProxy creator = new MapsInitializerDelegateProxy(binder);
        try {
            creator.init(new ObjectWrapper<>(remote.getResources()), GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        } catch (RemoteException e) {
            throw new MapsException(e);
        }
        factory = creator;
        return factory;
    }
}
