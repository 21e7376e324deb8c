/*
 * Binds to the Custom Tabs service for one client, which it holds only weakly. On connect it
 * stores the client and calls onConnected, and on disconnect it clears the client and session and
 * calls onDisconnected. The stored client is cast to SsoServiceClient, so only that type can be
 * passed here.
 */
package sso.service;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

public class SsoServiceConnection extends CustomTabsServiceConnection {

    /** ServiceClient 에 대한 약한 참조 객체 */
    public WeakReference<ServiceClient> ref;



    /**
     * Constructor
     * @param serviceClient ServiceClient 객체
     */
    public SsoServiceConnection(ServiceClient serviceClient) {
        super();
        ref = new WeakReference<ServiceClient>(serviceClient);
    }



    /** Keeps the connected client on the SsoServiceClient, when that is still alive, and tells its listener. */
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // Returns null once the client has been garbage-collected, and then the connect event is
        // ignored.
        ServiceClient serviceClient = ref.get();
        if (serviceClient != null) {
            ((SsoServiceClient) serviceClient).proxy = client;
            if (((SsoServiceClient) serviceClient).listener != null) {
                ((SsoServiceClient) serviceClient).listener.onConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceClient client = ref.get();
        if (client != null) {
            SsoServiceClient svrClient = (SsoServiceClient) client;
            // Clearing both the client and the session means a later session must be created after
            // a new connection.
            svrClient.proxy = null;
            svrClient.session = null;

            if (svrClient.listener != null) {
                svrClient.listener.onDisconnected();
            }
        }
    }
}
