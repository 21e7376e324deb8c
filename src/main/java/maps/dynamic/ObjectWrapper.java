package maps.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Field;

import maps.ipc.delegates.DelegateStub;

/**
 * Wraps a local object as a binder handle, so the map code (loaded in this process from the
 * services package) can use it; {@link #unwrap} gives the object back.
 */
public final class ObjectWrapper<T> extends DelegateStub implements WrappedObject {

    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    public final T value;

    public ObjectWrapper(T value) {
        super(DESCRIPTOR);
        this.value = value;
    }

    public static WrappedObject asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
        if (iface instanceof WrappedObject) {
            return (WrappedObject) iface;
        }
        return new WrappedObjectProxy(binder);
    }

    /**
     * The wrapped object. A wrapper made by the other class loader holds it in its one instance
     * field, which is read by reflection.
     */
    public static Object unwrap(WrappedObject wrapped) {
        if (wrapped == null) return null;
        if (wrapped instanceof ObjectWrapper) {
            return ((ObjectWrapper<?>) wrapped).value;
        }
        IBinder binder = wrapped.asBinder();
        if (binder instanceof ObjectWrapper) {
            return ((ObjectWrapper<?>) binder).value;
        }
        Field found = null;
        for (Field field : binder.getClass().getDeclaredFields()) {
            if (field.isSynthetic() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            if (found != null) {
                throw new IllegalArgumentException("IObjectWrapper with more than one field");
            }
            found = field;
        }
        if (found == null) {
            throw new IllegalArgumentException("IObjectWrapper without a field");
        }
        try {
            found.setAccessible(true);
            return found.get(binder);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Could not read the wrapped object", e);
        }
    }
}
