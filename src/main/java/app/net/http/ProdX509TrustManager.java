/*
 * Wraps the platform's default X509 trust manager, built from a given key store, and forwards
 * client and server chain checks to it. The constructor takes the first trust manager produced by
 * a TrustManagerFactory of the default algorithm and fails if there is none. When debug logging is
 * on, server checks are timed in wall-clock and thread-CPU milliseconds. Any failure from the
 * delegate's server check that is not a CertificateException is rethrown as one.
 */
package app.net.http;

import android.os.Debug;

import app.util2.TagLogger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ProdX509TrustManager implements X509TrustManager {
    public static final String TAG = ProdX509TrustManager.class.getName();
    public static TagLogger LOG = TagLogger.get(TAG);
    public X509TrustManager delegate = null;

    public ProdX509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("ProdX509TrustManager()");
        }
        TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store, as passed by UrlConnectionTransport, makes the factory use the
        // platform's default trusted certificates.
        instance.init(keyStore);
        TrustManager[] trustManagers = instance.getTrustManagers();
        if (trustManagers.length != 0) {
            // The first manager is cast to X509TrustManager, so a factory returning another type
            // fails here with a ClassCastException.
            this.delegate = (X509TrustManager) trustManagers[0];
            return;
        }
        throw new NoSuchAlgorithmException("no trust manager found");
    }

    @Override // javax.net.ssl.X509TrustManager
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("ProdX509TrustManager.checkClientTrusted()");
        }
        LOG.isDebugEnabled();
        X509TrustManager x509TrustManager = this.delegate;
        if (x509TrustManager != null) {
            x509TrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        long startCpuNanos;
        long startNanos;
        if (LOG.isDebugEnabled()) {
            // The start times stay zero unless LOG.isDebugEnabled() returns true, and they are read only under
            // the same check.
            startNanos = System.nanoTime();
            startCpuNanos = Debug.threadCpuTimeNanos();
        } else {
            startNanos = 0;
            startCpuNanos = 0;
        }
        LOG.isDebugEnabled();
        X509TrustManager x509TrustManager = this.delegate;
        if (x509TrustManager != null) {
            try {
                x509TrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw e;
            } catch (Exception e2) {
                throw new CertificateException(e2);
            }
        }
        if (LOG.isDebugEnabled()) {
            long nanoTime = System.nanoTime();
            // Both durations are printed in milliseconds with two decimals and width five, so
            // 2,500,000 ns of wall time and 1,200,000 ns of CPU time print as " 2.50ms( 1.20ms)".
            LOG.debug("ProdX509TrustManager.checkServerTrusted() " + String.format(Locale.getDefault(), "%5.2fms(%5.2fms)", Double.valueOf(((double) (nanoTime - startNanos)) / 1000000.0d), Double.valueOf(((double) (Debug.threadCpuTimeNanos() - startCpuNanos)) / 1000000.0d)));
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public X509Certificate[] getAcceptedIssuers() {
        X509TrustManager x509TrustManager = this.delegate;
        if (x509TrustManager != null) {
            return x509TrustManager.getAcceptedIssuers();
        }
        // Without a delegate this returns null rather than an empty array.
        return null;
    }
}
