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

    public PhoneDataViewModelProvider(javax.inject.Provider<PhoneApi> lazyProvider, javax.inject.Provider<FileRepository> lazyProvider2, javax.inject.Provider<FolderEvents> lazyProvider3, javax.inject.Provider<ModuleEvents> lazyProvider4) {
        this.cloudProvider = lazyProvider;
        this.repositoryProvider = lazyProvider2;
        this.settingsProvider = lazyProvider3;
        this.handlerProvider = lazyProvider4;
    }

    @Override
    public Object get() {
        return new PhoneDataViewModel(this.cloudProvider.get(), this.repositoryProvider.get(), this.settingsProvider.get(), this.handlerProvider.get());
    }
}
