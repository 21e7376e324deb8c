/*
 * Loads the remote maps factory and publishes two shared factory delegates into static fields of
 * CollectionUtil. initialize is synchronized and guarded by the initialized flag, so calls made
 * after a success return at once. Loader failures come back as an error code, while binder
 * failures throw MapsException.
 */
package maps.fragment;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import maps.common.ConnectionException;
import maps.fragment.internal.CameraUpdateFactoryDelegate;
import maps.fragment.internal.MapsInitializerDelegateProxy;
import maps.fragment.internal.MapsInitializerFactory;
import maps.fragment.internal.MapsInitializerLoader;
import maps.fragment.model.MapsException;
import maps.ipc.delegates.BitmapDescriptorFactoryDelegate;
import maps.ipc.delegates.BitmapDescriptorFactoryDelegateStub;

import app.common.CollectionUtil;

/**
 * Loads the remote map creator and stores its shared factory delegates in {@link CollectionUtil}.
 */
public final class MapsInitializer {

    /**
     * Whether initialization has completed.
     */
    public static boolean initialized = false;

    /**
     * Returns 0 on success or when already initialized, otherwise the errorCode of the
     * ConnectionException.
     */
    public static synchronized int initialize(Context context) {
        CollectionUtil.checkNotNull(context, "Context is null");
        if (initialized) {
            return 0;
        }

        MapsInitializerFactory delegate;
        try {
            delegate = MapsInitializerLoader.loadFactory(context);
        } catch (ConnectionException ex) {
            return ex.errorCode;
        }

        MapsInitializerDelegateProxy proxy = (MapsInitializerDelegateProxy) delegate;
        try {
            CameraUpdateFactoryDelegate cameraUpdateFactory = proxy.newCameraUpdateFactoryDelegate();
            CollectionUtil.checkNotNull(cameraUpdateFactory);
            CollectionUtil.cameraUpdateFactory = cameraUpdateFactory;
            Parcel reply = proxy.transactAndRead(5, proxy.obtainRequest());
            BitmapDescriptorFactoryDelegate bitmapDescriptorFactory = BitmapDescriptorFactoryDelegateStub.asInterface(reply.readStrongBinder());
            reply.recycle();
            // The camera update factory is overwritten on every attempt, but an existing bitmap
            // descriptor factory is kept and the newly fetched one is dropped.
            if (CollectionUtil.bitmapDescriptorFactory == null) {
                CollectionUtil.checkNotNull(bitmapDescriptorFactory);
                CollectionUtil.bitmapDescriptorFactory = bitmapDescriptorFactory;
            }

        } catch (RemoteException ex) {
            throw new MapsException(ex);
        }

        // Set only after both factories are stored, so a failed attempt leaves it false and the
        // next call tries again.
        initialized = true;
        return 0;
    }
}
