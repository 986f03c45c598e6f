/*
 * Builds a TLS socket factory and its matching X509 trust manager from the platform's default
 * trust store; callers read both fields from the returned SslConfig.
 */
package com.zenvavia.aiwriter.util;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the HTTP client: the platform's trusted certificates.
 */
public class SslHelper {

    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            SslConfig config = new SslConfig();
            // If several X509 managers are returned, the last one is kept, and that same instance
            // goes into the SSLContext, so the socket factory and trustManager agree.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    config.trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{config.trustManager}, null);
            config.socketFactory = context.getSocketFactory();
            return config;
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or TLS provider, is rethrown unchecked, so
            // callers need no handling.
            throw new IllegalStateException("TLS is not available", e);
        }
    }
}
