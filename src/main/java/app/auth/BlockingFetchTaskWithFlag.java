/*
 * Works the same blocking bridge as the autoLogin task, but around the SSO logout call. The
 * callback stores the result map in the shared AtomicReference, then notifies a thread waiting on
 * lock. The caller supplies both objects and must wait on lock to pick up the map.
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
public final class BlockingFetchTaskWithFlag implements java.lang.Runnable {

    public final SsoAuthApi client;
    public final HashMap params;
    public final String query;
    public final boolean forceRefresh;

    public final AtomicReference result;
    public final Object lock;

    public BlockingFetchTaskWithFlag(SsoAuthApi client, HashMap params, String query, boolean forceRefresh, AtomicReference result, Object lock) {
        this.client = client;
        this.params = params;
        this.query = query;
        this.forceRefresh = forceRefresh;
        this.result = result;
        this.lock = lock;
    }

    @Override
    public void run() {
        ((SsoAuthenticator) client).logout(CloudApplication.getInstance(), params, query, forceRefresh, new SsoAuthApi.SsoResultCallback() {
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
