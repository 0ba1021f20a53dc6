package com.brivovik.sdk;

/**
 * Receives the progress and the outcome of BrivovikSDK.authenticate.
 */
public interface IResultCallback {
    enum ErrorType {
        FATAL,
        AUTH_FAILURE,
        TRANSIENT,
        WIFI_CALLING_ENABLED
    }

    void failure(ErrorType error, String errorMessage);

    void status(String status);

    void success(String vfp);
}
