package com.skt.prod.cloud;

import e.a.a.a.config.AppConfig;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Ends the server setting with each test (surefire's listener): a test that signed in against the
 * replacement (SignIn.server sets cloud.server) must not send later tests of this JVM to it.
 */
public class ServerSettingListener extends RunListener {

    @Override
    public void testFinished(Description description) {
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }
}
