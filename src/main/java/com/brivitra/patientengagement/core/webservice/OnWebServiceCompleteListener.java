package com.brivitra.patientengagement.core.webservice;

/**
 * Called on the main thread with the parsed answer of a web service.
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T result);
}
