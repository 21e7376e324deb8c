/*
 * Bridges an asynchronous SSO autoLogin into a blocking call. run starts the login, and its
 * callback stores the returned map in the shared AtomicReference and then notifies the shared
 * lock. A caller waits on lock and reads result afterwards. The set happens before the notify, so
 * a woken waiter finds the map.
 */
package app.auth;

import com.skt.prod.cloud.application.CloudApplication;
import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * async -> sync 를 처리하기 위한 Runnable 클래스
 */
public final class BlockingFetchTask implements java.lang.Runnable {

    public final SsoAuthApi client;
    public final HashMap params;
    public final String query;
    public final boolean forceRefresh;

    public final AtomicReference result;
    public final Object lock;

    public BlockingFetchTask(SsoAuthApi client, HashMap params, String query, boolean forceRefresh, AtomicReference result, Object lock) {
        this.client = client;
        this.params = params;
        this.query = query;
        this.forceRefresh = forceRefresh;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public void run() {
        ((SsoAuthenticator) client).autoLogin(CloudApplication.getInstance(), params, query, false, forceRefresh, true, new SsoAuthApi.SsoResultCallback() {
            @Override
            public void onResult(Map<String, String> map) {

                result.set(map);
                synchronized (lock) {
                    lock.notify();
                }
            }
        });
    }
}
