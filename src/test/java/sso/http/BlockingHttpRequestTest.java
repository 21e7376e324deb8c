package sso.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tid.sktelecom.ssolib.model.HttpSyncResponse;

/** Sign-in calls that wait for their answer: a server that can't be reached ends the wait. */
@RunWith(RobolectricTestRunner.class)
public class BlockingHttpRequestTest {

    @Test
    public void aRequestThatFailsAtOnceDoesNotBlockTheCaller() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The request runs to its end before the caller starts waiting, as a refused connection can.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BlockingHttpRequest request = new BlockingHttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl("http://127.0.0.1:" + closedPort + "/sso/api/v1/ssovalidate.do");
        request.addParamsFromJson("{\"clientType\":\"ANDROID\"}");

        Thread caller = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                caller.interrupt();
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        long start = System.currentTimeMillis();
        HttpSyncResponse response = request.sendBlocking();
        long waited = System.currentTimeMillis() - start;
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();

        assertEquals("FAIL", response.getResultCode());
        assertTrue("waited " + waited + " ms", waited < 5000);
    }
}
