package app.search.presenter;

import app.search.SearchRepository;

public final class ServiceProvider implements a0.c.c {
    public final b0.a.a<SearchRepository> provider;

    public ServiceProvider(b0.a.a<SearchRepository> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new SearchPresenter2(provider.get());
    }
}
