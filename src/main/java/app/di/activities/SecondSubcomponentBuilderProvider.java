/*
 * A javax.inject.Provider that creates a new SecondSubcomponentBuilder, an inner class of the held
 * AppComponent, on each get() call.
 */
package app.di.activities;

public class SecondSubcomponentBuilderProvider implements javax.inject.Provider {

    public final AppComponent component;

    public SecondSubcomponentBuilderProvider(AppComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        return component.new SecondSubcomponentBuilder();
    }
}
