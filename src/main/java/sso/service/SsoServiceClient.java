/*
 * Holds the Custom Tabs state shared with SsoServiceConnection: the bound client, the session and
 * the connection. The connection fills in and clears the client, and on those events calls back to
 * the listener. ServiceCallbackAdapter overrides the session callbacks with empty bodies, so
 * events it receives are dropped.
 */
package sso.service;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class SsoServiceClient implements ServiceClient {
    public CustomTabsSession session;
    public CustomTabsServiceConnection connection;
    /**
     * Set by SsoServiceConnection when the service connects, and set back to null, together with
     * the session, when it disconnects.
     */
    public CustomTabsClient proxy;

    /** Callback listner */
    public ConnectionCallback listener;

    public void setListener(ConnectionCallback listener) {
        this.listener = listener;
    }


    /**
     * Callback interface
     */
    public interface ConnectionCallback {
        /** Callback method called when service is disconnected */
        public void onDisconnected();

        /**
         * Not called by SsoServiceConnection; only onConnected and onDisconnected are invoked
         * there.
         */
        public void onUnbound();

        /** Called when the Custom Tabs service is connected and proxy is set. */
        public void onConnected();
    }



    public static class ServiceCallbackAdapter extends CustomTabsCallback {
        public ServiceCallbackAdapter() {
        }

        @Override
        public void onMessageChannelReady(Bundle extras) {
        }

        @Override
        public void extraCallback(String callbackName, Bundle args) {
        }

        @Override
        public void onPostMessage(String message, Bundle extras) {
        }

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
        }
    }
}
