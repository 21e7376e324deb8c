/*
 * HTTP transport that can pin a request to Wi-Fi or mobile data. A WIFI or MOBILE argument on
 * Lollipop and later opens the connection on a matching connected network; other cases use the
 * parent transport, and every connection gets a keep-alive header.
 */
package app.cloud.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import e.a.a.b.a.device.SystemServices;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.http.UrlConnectionTransport;

/**
 * Transport executor for requested network type
 */
public class WifiMobileConnector extends UrlConnectionTransport {

    static {
        /* limits the pooled keep-alive connections */
        System.setProperty("http.maxConnections", "5");
    }

    @Override
    public HttpURLConnection openConnection(String url, Object arg) throws IOException {
        HttpURLConnection connection = null;
        // Per-network binding needs the Network API from Lollipop; on older releases a WIFI or
        // MOBILE request falls back to the default route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (arg == NetworkType.WIFI || arg == NetworkType.MOBILE)) {
            Network[] networks = SystemServices.INSTANCE.getConnectivityManager().getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = SystemServices.INSTANCE.getConnectivityManager().getNetworkInfo(network);
                    // The first connected network of the wanted type is used; if none is found the
                    // request fails with an IOException rather than using another network.
                    if (info != null && (arg == NetworkType.WIFI && info.getType() == ConnectivityManager.TYPE_WIFI || arg == NetworkType.MOBILE && info.getType() == ConnectivityManager.TYPE_MOBILE) && info.isConnected()) {
                        connection = (HttpURLConnection) network.openConnection(new URL(url));
                        break;
                    }
                }
            }
            if (connection == null) {
                throw new IOException("no required network");
            }
        } else {
            connection = super.openConnection(url, null);
        }
        connection.addRequestProperty("Connection", "keep-alive");
        return connection;
    }
}
