/*
 * Starts a thread that sleeps five seconds and then throws an uncaught RuntimeException; an
 * interrupted sleep only logs and skips the throw.
 */
package com.cysanix.clink.libraries.utils;

public class CrashLoggerTestUtil {

    public static void requestCrash() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    throw new RuntimeException();
                } catch (InterruptedException e) {
                    MLog.e(e);
                }
            }
        };
        t.start();
    }
}
