/*
 * Hosts a remote map view inside an AndroidX Fragment. Each fragment callback is forwarded to a
 * MapFragmentDelegate, which builds a MapDelegate only after it has both an activity, from
 * onInflate or onAttach, and a ready holder, from setReadyListener. MapDelegate then turns each
 * lifecycle call into a transaction on the remote MapViewDelegate proxy. Callbacks given to
 * getMapAsync before that point are queued and sent once the MapDelegate exists. Map options
 * travel in bundles under the "MapOptions" key.
 */
package maps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMapOptions;

import maps.common.ConnectionException;
import maps.dynamic.ClinkClient;
import maps.dynamic.DelegateReadyCallback;
import maps.dynamic.LazyDelegate;
import maps.dynamic.ObjectWrapper;
import maps.dynamic.WrappedObject;
import maps.fragment.internal.BundleUtil;
import maps.fragment.internal.MapViewDelegate;
import maps.fragment.internal.MapViewDelegateProxy;
import maps.fragment.internal.MapsInitializerDelegate;
import maps.fragment.internal.MapsInitializerFactory;
import maps.fragment.internal.MapsInitializerLoader;
import maps.fragment.internal.UploadListener;
import maps.fragment.model.MapsException;
import maps.ipc.delegates.DelegateProxy;
import maps.ipc.delegates.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import app.common.CollectionUtil;

public class MapFragment extends Fragment {

    /**
     * Created together with the fragment, so it exists before any lifecycle callback runs.
     */
    public final MapFragmentDelegate delegate = new MapFragmentDelegate(this);

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // The thread policy is relaxed to permitAll for the inflation steps and restored in
        // finally, so the caller's policy returns even if a step throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy).permitAll().build();
        StrictMode.setThreadPolicy(newPolicy);

        try {
            super.onInflate(activity, attrs, savedInstanceState);
            // Setting the activity and calling initializeMap can safely repeat, because
            // initializeMap does nothing until the ready holder is also set and no delegate exists
            // yet.
            delegate.activity = activity;
            delegate.initializeMap();

            // Options come from the XML attributes and are stored under "MapOptions", the key that
            // MapDelegate.create and onSaveInstanceState read back.
            GoogleMapOptions opts = GoogleMapOptions.createFromAttributes(activity, attrs);
            Bundle args = new Bundle();
            args.putParcelable("MapOptions", opts);

            delegate.create(activity, args, savedInstanceState);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repeats the setup from onInflate, because a fragment added in code is attached without
        // ever being inflated.
        delegate.activity = activity;
        delegate.initializeMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = delegate.createView(inflater, container, savedInstanceState);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    public void getMapAsync(final OnMapReadyCallback onMapReadyCallback) {
        // The main-thread check comes before pendingCallbacks is touched; that list is a plain
        // ArrayList with no locking.
        CollectionUtil.checkMainThread("getMapAsync must be called on the main thread.");
        // delegate.delegate is the MapDelegate once it has been built; until then callbacks are
        // queued, and initializeMap sends them in the order they were added.
        if (delegate.delegate != null) {
            delegate.delegate.deliverMapReady(onMapReadyCallback);
        } else {
            delegate.pendingCallbacks.add(onMapReadyCallback);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Giving the bundle this class's loader lets it unmarshal parcelables such as
            // GoogleMapOptions with the app's classes.
            outState.setClassLoader(MapFragment.class.getClassLoader());
        }
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        // Same loader setup as onSaveInstanceState, done before super reads the restored bundle.
        if (outState != null) {
            outState.setClassLoader(MapFragment.class.getClassLoader());
        }
        super.onActivityCreated(outState);
    }

    @Override
    public void setArguments(Bundle outState) {
        super.setArguments(outState);
    }

    @Override
    public void onDestroyView() {
        // Teardown calls go to the delegate before super, while setup calls such as onCreate,
        // onStart and onResume go after super.
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        delegate.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        delegate.onStop();
        super.onStop();
    }

    /**
     * Gathers the activity and ready holder needed to build a MapDelegate, plus callbacks that
     * arrive before it exists; the enclosing fragment reads and writes these fields directly.
     */
    public static final class MapFragmentDelegate extends LazyDelegate<MapDelegate> {
        /**
         * Filled by getMapAsync while no MapDelegate exists and emptied once every entry has been
         * delivered.
         */
        public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
        public final Fragment fragment;
        /**
         * Set by the fragment in onInflate and onAttach; initializeMap waits until it is non-null.
         */
        public Activity activity;
        /**
         * Receives the new MapDelegate through onDelegateReady once initializeMap has built it.
         */
        public ClinkClient<MapDelegate> mapReadyHolder;

        public MapFragmentDelegate(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void setReadyListener(ClinkClient<MapDelegate> mapReadyHolder) {
            // The holder is stored before the call, so initializeMap passes its guard if the
            // activity is already known.
            this.mapReadyHolder = mapReadyHolder;
            initializeMap();
        }

        // Creates the remote map delegate once both the activity and the listener are known.
        public final void initializeMap() {
            // Once a delegate exists every later call is a no-op, so onInflate, onAttach and
            // setReadyListener can each try without making a second remote delegate.
            if (activity == null || mapReadyHolder == null || delegate != null) return;

            try {
                MapsInitializer.initialize(activity);
                MapsInitializerFactory factory = MapsInitializerLoader.loadFactory(activity);

                ObjectWrapper wrapper = new ObjectWrapper<>(activity);
                // factory must be a MapsInitializerDelegate and mapReadyHolder a
                // DelegateReadyCallback, or these casts throw ClassCastException.
                MapViewDelegate remote = ((MapsInitializerDelegate) factory).createViewDelegate(wrapper);
                // A null view delegate returns early with callbacks still queued and no delegate
                // set, so a later call tries again.
                if (remote == null) return;

                ((DelegateReadyCallback) mapReadyHolder).onDelegateReady(new MapDelegate(fragment, remote));
                // The loop dereferences the inherited delegate field, so it must come after
                // onDelegateReady; clearing afterwards keeps any callback from being delivered
                // twice.
                for (OnMapReadyCallback callback : pendingCallbacks) {
                    delegate.deliverMapReady(callback);
                }
                pendingCallbacks.clear();

            } catch (RemoteException e) {
                // MapsException must be unchecked, since initializeMap declares no throws clause.
                throw new MapsException(e);
            } catch (ConnectionException ignored) {
                // The delegate stays unset
            }
        }
    }

    // Forwards the fragment's lifecycle calls to the remote map view delegate.
    public static final class MapDelegate implements UploadListener {
        /**
         * Must be a MapViewDelegateProxy, because every method below casts it to one.
         */
        public final MapViewDelegate remote;
        public final Fragment fragment;

        public MapDelegate(Fragment fragment, MapViewDelegate remote) {
            // Both constructor arguments pass through checkNotNull before they are stored.
            CollectionUtil.checkNotNull(remote);
            this.remote = remote;
            CollectionUtil.checkNotNull(fragment);
            this.fragment = fragment;
        }

        @Override
        public final void onStop() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                // Lifecycle calls send an empty request, so only the transaction code tells them
                // apart, and each method must keep its own code.
                proxy.transact(16, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            try {
                // Works on a separate bundle and copies the result back into outState at the end.
                Bundle state = new Bundle();
                BundleUtil.copy(outState, state);
                Bundle fragmentArgs = this.fragment.getArguments();
                // The fragment's "MapOptions" argument is added so the remote receives the options
                // together with the state.
                if (fragmentArgs != null && fragmentArgs.containsKey("MapOptions")) {
                    BundleUtil.putParcelable(state, "MapOptions", fragmentArgs.getParcelable("MapOptions"));
                }
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                Parcel parcel = proxy.obtainRequest();
                ParcelHelper.writeParcelable(parcel, state);
                // The remote writes the saved state back into the reply.
                Parcel reply = proxy.transactAndRead(10, parcel);
                // A nonzero int means a bundle follows in the reply; with 0, state keeps what was
                // sent, and that is what gets copied back to outState.
                if (reply.readInt() != 0) {
                    state.readFromParcel(reply);
                }
                // The reply is recycled only after the bundle has been read from it, so it must
                // not be used past this line.
                reply.recycle();
                BundleUtil.copy(state, outState);
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onStart() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(15, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onResume() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(5, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onPause() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(6, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onDestroy() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(8, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onLowMemory() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(9, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onDestroyView() {
            try {
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                proxy.transact(7, proxy.obtainRequest());
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void create(Activity activity, Bundle options, Bundle savedInstanceState) {
            // options must be non-null; from onInflate it is the bundle holding the options built
            // from XML attributes.
            GoogleMapOptions mapOptions = (GoogleMapOptions) options.getParcelable("MapOptions");

            try {
                Bundle state = new Bundle();
                BundleUtil.copy(savedInstanceState, state);
                ObjectWrapper wrappedActivity = new ObjectWrapper<>(activity);
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                Parcel parcel = proxy.obtainRequest();
                // The request holds the wrapped activity, then the options, then the state, in
                // that order.
                ParcelHelper.writeInterface(parcel, wrappedActivity);
                ParcelHelper.writeParcelable(parcel, mapOptions);
                ParcelHelper.writeParcelable(parcel, state);
                proxy.transact(2, parcel);
                BundleUtil.copy(state, savedInstanceState);
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                Bundle state = new Bundle();
                BundleUtil.copy(savedInstanceState, state);
                // The inflater and container are wrapped for the remote call, and the returned
                // wrapped object is unwrapped into the View that the fragment shows.
                WrappedObject viewRemote = ((MapViewDelegateProxy) remote).createView(new ObjectWrapper<>(inflater), new ObjectWrapper<>(container), state);
                BundleUtil.copy(state, savedInstanceState);
                return (View) ObjectWrapper.unwrap(viewRemote);
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            try {
                Bundle state = new Bundle();
                BundleUtil.copy(savedInstanceState, state);
                ((MapViewDelegateProxy) remote).onCreate(state);
                BundleUtil.copy(state, savedInstanceState);
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }

        public final void deliverMapReady(OnMapReadyCallback callback) {
            try {
                // The callback is sent as a MapCallbackStub interface; when that stub's onMapReady
                // runs, the callback gets a new GoogleMap around the remote delegate.
                MapCallbackStub stub = new MapCallbackStub(callback);
                DelegateProxy proxy = (MapViewDelegateProxy) remote;
                Parcel parcel = proxy.obtainRequest();
                ParcelHelper.writeInterface(parcel, stub);
                proxy.transact(12, parcel);
            } catch (RemoteException e) {
                throw new MapsException(e);
            }
        }
    }
}
