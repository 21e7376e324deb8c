package app.backup.phone;

import api.gallery.FileRepository;
import app.backup.module.ModuleEvents;
import app.cloud.phone.PhoneApi;
import app.widget.FolderEvents;

public final class ComponentFactory2 implements a0.c.c {
    public final b0.a.a<PhoneApi> cloudProvider;
    public final b0.a.a<FolderEvents> settingsProvider;
    public final b0.a.a<ModuleEvents> handlerProvider;
    public final b0.a.a<FileRepository> repositoryProvider;

    public ComponentFactory2(b0.a.a<PhoneApi> lazyProvider, b0.a.a<FileRepository> lazyProvider2, b0.a.a<FolderEvents> lazyProvider3, b0.a.a<ModuleEvents> lazyProvider4) {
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
