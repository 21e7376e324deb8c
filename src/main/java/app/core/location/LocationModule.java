package app.core.location;

import android.app.Application;
import app.cloud.location.AddressResolver;

/**
 * Provides the address resolver on the application context, so it never holds an activity.
 */
public class LocationModule {
    public AddressResolver provideAddressResolver(Application application) {
        return new AddressResolver(application.getApplicationContext());
    }
}
