package sso.service;

import android.os.Bundle;

import z.c.b.g;
import z.c.b.i;
import z.c.b.j;

/**
 * SsoServiceConnection clears proxy and session on disconnect and then calls
 * listener.onDisconnected.
 */
public class SsoServiceClient implements ServiceClient {
    public j session;
    public i connection;
    public g proxy;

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

        public void onUnbound();
    }



    /**
     * This adapter does nothing, so subclasses override only the callbacks they need.
     */
    public static class ServiceCallbackAdapter extends z.c.b.a {
        public ServiceCallbackAdapter() {
        }

        @Override
        public void a(Bundle extras) {
        }

        @Override
        public void a(String token, Bundle result) {
        }

        @Override
        public void b(String url, Bundle data) {
        }

        @Override
        public void a(int code, Bundle data) {
        }
    }
}
