/*
 * Sends one HTTP call on a shared pool of background threads and hands the result or the failure
 * to a listener on the main thread. The builder setters fill fields on the caller's thread. run()
 * copies the request processor, headers and parameters, then send() builds the URL and body, opens
 * the connection, reads the answer and checks its status. For calls with H2G on, it also records
 * the organizations the server reported as failed. The response processor then turns the body into
 * the result, and any failure along the way becomes a WebServiceFailedException of the matching
 * type.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A JSON web service call sent with HttpURLConnection on a background thread. The listeners are
 * called on the main thread.
 */
public class WebService<T> implements IWebService<T> {

    /**
     * A connection that cannot open within 30 seconds, or an answer that stalls for 60 seconds
     * between reads, ends as a NetworkError.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int READ_TIMEOUT_MILLIS = 60000;

    /** Headers through which the server reports other organizations' data, read when H2G is on. */
    private static final String COMMUNITY_LINK_STATUS = "COMMUNITY_LINK_STATUS";
    private static final String COMMUNITY_DXR_STATUS = "COMMUNITY_HAS_DXR_LINK";
    private static final String COMMUNITY_LINK_HEADER_NAME = "X-Epic-H2G-CommunityLinkHeader";
    private static final int LINK_STATUS_SUCCESS = 1;

    /**
     * One cached pool serves every instance, reusing idle threads and creating new ones as needed.
     * Its threads are daemons, so an unfinished call does not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "WebService");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean _isH2GEnabled;
    private final Map<String, String> _headers = new LinkedHashMap<>();
    private final Map<String, Object> _parameters = new LinkedHashMap<>();
    private String _url;
    private String _userAgent;
    private String _authorization;
    private WebProcessorProvider.IRequestProcessor _requestProcessor;
    private WebProcessorProvider.IResponseProcessor<? extends T> _responseProcessor;
    private OnWebServiceCompleteListener<? super T> _completeListener;
    private OnWebServiceErrorListener _errorListener;

    /**
     * Written on the worker thread and read on the main thread, so both fields are volatile. The
     * list is replaced whole rather than changed in place.
     */
    private volatile List<PEOrganizationInfo> _failedOrganizations = new ArrayList<>();
    private volatile boolean _hasRefreshableOrganizationLink;

    /**
     * @param isH2GEnabled whether the answer may hold other organizations' data, whose link status
     *                     the server reports in the response headers.
     */
    public WebService(boolean isH2GEnabled) {
        _isH2GEnabled = isH2GEnabled;
    }

    @Override
    public IWebService<T> setUrl(String url) {
        _url = url;
        return this;
    }

    public String getUrl() {
        return _url;
    }

    @Override
    public IWebService<T> setUserAgent(String userAgent) {
        _userAgent = userAgent;
        return this;
    }

    @Override
    public IWebService<T> setAuthorization(String authorization) {
        _authorization = authorization;
        return this;
    }

    @Override
    public IWebService<T> addHeader(String name, String value) {
        _headers.put(name, value);
        return this;
    }

    @Override
    public IWebService<T> addParameter(String name, Object value) {
        _parameters.put(name, value);
        return this;
    }

    @Override
    public IWebService<T> setRequestProcessor(WebProcessorProvider.IRequestProcessor requestProcessor) {
        _requestProcessor = requestProcessor;
        return this;
    }

    @Override
    public IWebService<T> setResponseProcessor(WebProcessorProvider.IResponseProcessor<? extends T> responseProcessor) {
        _responseProcessor = responseProcessor;
        return this;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<? super T> completeListener) {
        _completeListener = completeListener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener) {
        _errorListener = errorListener;
        return this;
    }

    /**
     * @return the organizations whose data the server could not get in the last answer (H2G only).
     */
    public List<PEOrganizationInfo> getFailedOrganizations() {
        // A copy, so callers can't change the stored list and see no later replacement.
        return new ArrayList<>(_failedOrganizations);
    }

    /**
     * @return whether the last answer reported an organization link that can be refreshed (H2G only).
     */
    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }

    @Override
    public void run() {
        // A null processor falls back to getRequestProcessor(null), which returns the JSON
        // processor because null is not Get, so the call goes out as a POST with a JSON body.
        final WebProcessorProvider.IRequestProcessor requestProcessor = _requestProcessor != null
                ? _requestProcessor : WebProcessorProvider.getRequestProcessor(null);
        // The headers and parameters are copied on the caller's thread, so adding more after run()
        // does not change the request in flight.
        final Map<String, String> headers = new LinkedHashMap<>(_headers);
        final Map<String, Object> parameters = new LinkedHashMap<>(_parameters);
        sExecutor.execute(() -> {
            try {
                final T result = send(requestProcessor, headers, parameters);
                // The listener fields are read on the main thread when the result is delivered,
                // not when run() was called. With no listener set, the result or error is dropped.
                postToMain(() -> {
                    if (_completeListener != null) {
                        _completeListener.onWebServiceComplete(result);
                    }
                });
            } catch (final WebServiceFailedException e) {
                postToMain(() -> {
                    if (_errorListener != null) {
                        _errorListener.onWebServiceError(e);
                    }
                });
            }
        });
    }

    private T send(WebProcessorProvider.IRequestProcessor requestProcessor, Map<String, String> headers,
                   Map<String, Object> parameters) throws WebServiceFailedException {
        String url;
        String body;
        try {
            // Parameter conversion can throw, for example when Gson fails to serialize a value.
            // Any runtime failure here becomes a RequestParsingError before a connection is
            // opened.
            url = requestProcessor.buildUrl(_url, parameters);
            body = requestProcessor.buildBody(parameters);
        } catch (RuntimeException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, e.getMessage(), e);
        }
        // The JSON processor returns the URL unchanged, so a missing setUrl() call ends up here
        // rather than as a network failure.
        if (url == null || url.trim().isEmpty()) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "No URL was set.");
        }

        HttpURLConnection connection = null;
        int statusCode;
        String responseBody;
        Map<String, List<String>> responseHeaders;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestMethod(requestProcessor.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            if (_userAgent != null) {
                connection.setRequestProperty("User-Agent", _userAgent);
            }
            if (_authorization != null) {
                connection.setRequestProperty("Authorization", _authorization);
            }
            // The extra headers are set after User-Agent and Authorization, so one with the same
            // name replaces those values. Headers with a null value are skipped.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", requestProcessor.getContentType());
                // The length is the UTF-8 byte count, not the character count: a body of "é" is
                // one character but two bytes. It must match exactly what is written next.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            statusCode = connection.getResponseCode();
            responseHeaders = connection.getHeaderFields();
            // For status 400 and above the body comes from the error stream, which can be null.
            // readAll returns an empty string in that case. A 3xx answer is read from the normal
            // stream and then rejected below.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = readAll(in);
        } catch (IOException | RuntimeException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.NetworkError, e.getMessage(), e);
        } finally {
            // The connection is released whether the call succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Every status outside 200 to 299 fails with the status code attached. The H2G headers are
        // not read on this path, so the failed organizations keep their values from the previous
        // answer.
        if (statusCode < 200 || statusCode >= 300) {
            throw new WebServiceFailedException(WebServiceExceptionType.WebServerError,
                    "HTTP " + statusCode + " from " + url, null, statusCode);
        }
        if (_isH2GEnabled) {
            readCommunityLinkStatus(responseHeaders);
        }
        // With no response processor, a successful call completes with a null result.
        if (_responseProcessor == null) {
            return null;
        }
        try {
            // A WebServiceFailedException thrown by the processor passes through unchanged. Only
            // unchecked exceptions are wrapped as ResponseParsingError.
            return _responseProcessor.processResponse(responseHeaders, responseBody);
        } catch (RuntimeException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e.getMessage(), e);
        }
    }

    /**
     * The link status header reads "X-Epic-H2G-CommunityLinkHeader~org~org", each org being
     * "id^name^linkStatus^logoUrl".
     */
    private void readCommunityLinkStatus(Map<String, List<String>> headers) {
        // Every call starts a new list, so an answer without the status header clears the previous
        // failures.
        List<PEOrganizationInfo> failed = new ArrayList<>();
        String linkStatus = getHeader(headers, COMMUNITY_LINK_STATUS);
        if (linkStatus != null) {
            String[] parts = linkStatus.split("~");
            // The header needs the marker plus at least one entry. For a value "marker~A~B", the
            // split gives three parts, and A and B are each parsed. Entries are kept only when
            // they have an ID and a link status other than 1.
            if (parts.length > 1 && COMMUNITY_LINK_HEADER_NAME.equals(parts[0])) {
                for (int i = 1; i < parts.length; i++) {
                    try {
                        PEOrganizationInfo organization = new PEOrganizationInfo(parts[i]);
                        if (organization.getOrganizationID() != null && organization.getLinkStatus() != LINK_STATUS_SUCCESS) {
                            failed.add(organization);
                        }
                    } catch (NumberFormatException ignored) {
                        // An entry without a numeric link status is skipped.
                    }
                }
            }
        }
        _failedOrganizations = failed;
        // True only when the header's first value equals "true", ignoring case. A missing header
        // gives false.
        _hasRefreshableOrganizationLink = "true".equalsIgnoreCase(getHeader(headers, COMMUNITY_DXR_STATUS));
    }

    private static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // Header names are compared ignoring case, because servers vary their casing.
            // HttpURLConnection puts the status line under a null key, which never matches. Only
            // the first value of a repeated header is used.
            if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void postToMain(Runnable runnable) {
        // A Handler bound to the main looper runs the listener on the main thread after the
        // current main-thread work finishes.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
