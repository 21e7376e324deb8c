/*
 * Dagger factory that, on each get, builds a new ViewModelFactory from the current map of view
 * model classes to their providers.
 */
package app.backup.phone;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PhoneDataViewModelFactoryProvider implements Factory<Object> {
    public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider;

    public PhoneDataViewModelFactoryProvider(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
        this.mapProvider = mapProvider;
    }

    @Override
    public Object get() {
        // The map is fetched from the provider on every call instead of being held.
        return new ViewModelFactory(this.mapProvider.get());
    }
}
