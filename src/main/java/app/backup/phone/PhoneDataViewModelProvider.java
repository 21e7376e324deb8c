/*
 * Dagger factory that makes a new PhoneDataViewModel on each get call, pulling each of its four
 * dependencies from its own provider at that moment.
 */
package app.backup.phone;

import api.gallery.FileRepository;
import app.backup.module.ModuleEvents;
import app.cloud.phone.PhoneApi;
import app.widget.FolderEvents;

public final class PhoneDataViewModelProvider implements dagger.internal.Factory {
    public final javax.inject.Provider<PhoneApi> cloudProvider;
    public final javax.inject.Provider<FolderEvents> settingsProvider;
    public final javax.inject.Provider<ModuleEvents> handlerProvider;
    public final javax.inject.Provider<FileRepository> repositoryProvider;

    /**
     * The constructor takes the repository provider second, unlike the field order, so callers
     * must pass providers in this parameter order.
     */
    public PhoneDataViewModelProvider(javax.inject.Provider<PhoneApi> cloudProvider, javax.inject.Provider<FileRepository> repositoryProvider, javax.inject.Provider<FolderEvents> settingsProvider, javax.inject.Provider<ModuleEvents> handlerProvider) {
        this.cloudProvider = cloudProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public Object get() {
        // Arguments go in the order phone API, repository, folder events, module events, which
        // must match PhoneDataViewModel's constructor.
        return new PhoneDataViewModel(this.cloudProvider.get(), this.repositoryProvider.get(), this.settingsProvider.get(), this.handlerProvider.get());
    }
}
