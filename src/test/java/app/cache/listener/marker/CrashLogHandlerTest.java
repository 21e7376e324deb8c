package app.cache.listener.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Environment;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.a.config.AppConfig;
import e.a.a.b.a.support.StoragePaths;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import server.CloudServer;

/** A crash that could not be reported is kept on the device and reported on the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogHandlerTest {

    @Test
    public void aCrashStoredOfflineIsSentOnTheNextStart() throws Exception {
        CloudServer server = SignIn.server();
        CloudApplication app = (CloudApplication) CloudApplication.getInstance();
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        // What a phone has and the host lacks: mounted storage, a signed package, the system's handler.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        app.crashHandler.defaultUEH = (thread, error) -> { };

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://localhost:" + closed);   // offline
        app.crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash-42"));
        File[] stored = new File(StoragePaths.logDir).listFiles(file -> file.getName().endsWith(".trace_info"));
        assertEquals(1, stored.length);

        SignIn.server();   // online again, then the app starts
        app.registerPush();
        SignIn.await(() -> new File(StoragePaths.logDir).listFiles(file -> file.getName().endsWith(".trace_info")).length == 0 ? true : null);
        String sent = server.logs.stream().filter(line -> line.startsWith("/clilog/crash")).findFirst().orElse("");
        assertTrue(sent, sent.contains("crash-42") && sent.contains("INPUT_DEVICE_INFO") && sent.contains("3.5.0.fennedex"));
    }
}
