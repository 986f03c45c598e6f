/*
 * Read-only id and key pair; unlike the other beans it has no toString override.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Key of the handwriting-recognition service, as the server sends it.
 */
public class RecognizeApiKeyBean {
    private String apiId;
    private String apiKey;

    public String getApiId() {
        return apiId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
