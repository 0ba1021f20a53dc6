package com.brivitra.patientengagement.core.webservice;

/**
 * A web service call being set up. Each setter returns this call, and {@link #run()} sends it.
 */
public interface IWebService<T> {
    IWebService<T> setUrl(String url);

    IWebService<T> setUserAgent(String userAgent);

    /**
     * @param authorization the whole value of the Authorization header, scheme included.
     */
    IWebService<T> setAuthorization(String authorization);

    IWebService<T> addHeader(String name, String value);

    /**
     * Adds a parameter: a member of the JSON body for a JSON request, a query parameter for a GET.
     */
    IWebService<T> addParameter(String name, Object value);

    IWebService<T> setRequestProcessor(WebProcessorProvider.IRequestProcessor requestProcessor);

    IWebService<T> setResponseProcessor(WebProcessorProvider.IResponseProcessor<? extends T> responseProcessor);

    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<? super T> completeListener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener);

    /**
     * Sends the call off the main thread. The complete or error listener is called on the main
     * thread.
     */
    void run();
}
