package app.backup.phone;

import java.util.Map;

import z.p.w_2;

public final class ViewModelFactory2 implements a0.c.c {
    public final b0.a.a<Map<Class<? extends w_2>, b0.a.a<w_2>>> mapProvider;

    public ViewModelFactory2(b0.a.a<Map<Class<? extends w_2>, b0.a.a<w_2>>> lazyProvider) {
        this.mapProvider = lazyProvider;
    }

    @Override
    public Object get() {
        return new ViewModelFactory(this.mapProvider.get());
    }
}
