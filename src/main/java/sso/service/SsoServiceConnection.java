package sso.service;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

import z.c.b.i;

/**
 * The client is held weakly so the connection does not keep it alive. If the client was collected,
 * a disconnect is ignored.
 */
public class SsoServiceConnection extends i {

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



    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceClient client = ref.get();
        if (client != null) {
            // Every ServiceClient given to this connection must be an SsoServiceClient, or this
            // cast throws.
            SsoServiceClient svrClient = (SsoServiceClient) client;
            // These are cleared before the listener runs, so the callback never sees the old proxy
            // or session.
            svrClient.proxy = null;
            svrClient.session = null;

            if (svrClient.listener != null) {
                svrClient.listener.onDisconnected();
            }
        }
    }
}
