package app.ui.main.inject;

import androidx.lifecycle.ViewModel;

import app.backup.phone.ViewModelFactory;
import dagger.internal.Factory;
import java.util.Map;
import javax.inject.Provider;

/**
 * Factory for the ViewModelFactory over the component's view model map (view model class to the
 * provider that builds it).
 */
public final class ViewModelFactoryProvider implements Factory<ViewModelFactory> {
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider;

    public ViewModelFactoryProvider(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider) {
        this.viewModelsProvider = viewModelsProvider;
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory(viewModelsProvider.get());
    }
}
