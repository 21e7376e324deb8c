package com.skt.prod.cloud.workers;

import android.net.Network;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * For tests: a connection opened on one network (Network.openConnection, as auto-backup opens its
 * uploads on Wi-Fi), which the host cannot run (the framework's per-network name lookup is not in
 * the JVM). The host has one network, so the connection is the address's own.
 */
@Implements(Network.class)
public class ShadowWifiNetwork extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
