/*
 * A javax.inject.Provider that builds a new SixthSubcomponentBuilder, an inner instance of the
 * stored AppComponent, per call.
 */
package app.di.activities;

public class SixthSubcomponentBuilderProvider implements javax.inject.Provider {

    public final AppComponent component;

    public SixthSubcomponentBuilderProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return component.new SixthSubcomponentBuilder();
    }
}
