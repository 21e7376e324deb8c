package module.app.core.client.util;

import android.app.Activity;

import app.util.UriRouter;

/**
 * Opens an address inside the app when it names one of the app's own screens.
 */
public class DeepLinkHandler {

    /** True when the address was routed to a screen of the app; false leaves it to the caller. */
    public boolean handle(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return false;
        }
        return new UriRouter().routeUrl(activity, url);
    }
}
