package app.search.presenter;

import app.search.SearchRepository;

public final class ModelProvider implements a0.c.c {
    public final b0.a.a<SearchRepository> provider;

    public ModelProvider(b0.a.a<SearchRepository> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new SearchPresenter(provider.get());
    }
}
