/*
 * Stand-in for the device's native SSO library (libSSO.so, which JNIModule loads and which no host
 * but a phone has): Robolectric runs JNIModule's natives here instead (robolectric.properties names
 * this shadow). The app check always refuses (the caller counts as a third-party app), the host
 * knows no other SSO packages, and each package gets its own AES key derived from its name.
 */
package tid.sktelecom.ssolib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIModule.class)
public class ShadowJNIModule {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load on this host
    }

    @Implementation
    protected static int AuthCheck(String param) {
        return 0;
    }

    @Implementation
    protected static byte[] getEncKey(String param) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(param.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }

    @Implementation
    protected static String getBuildType() {
        return "host";
    }

    @Implementation
    protected static String getPackageList() {
        return "";
    }

    @Implementation
    protected static String getPackageName(int index) {
        return null;
    }

    @Implementation
    protected static String getPackageListVersion() {
        return "0";
    }
}
