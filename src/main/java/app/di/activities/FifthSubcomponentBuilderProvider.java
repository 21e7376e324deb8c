/*
 * A javax.inject.Provider whose get() creates a fresh FifthSubcomponentBuilder bound to the held
 * AppComponent each time.
 */
package app.di.activities;

public class FifthSubcomponentBuilderProvider implements javax.inject.Provider {

    public final AppComponent component;

    public FifthSubcomponentBuilderProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return component.new FifthSubcomponentBuilder();
    }
}
