package com.brivitra.patientengagement.core.webservice;

/**
 * The failure handed to an {@link OnWebServiceErrorListener}.
 */
public class WebServiceFailedException extends Exception {

    private final WebServiceExceptionType _type;
    private final Throwable _sourceException;
    private final int _statusCode;

    public WebServiceFailedException(WebServiceExceptionType type) {
        this(type, null, null, -1);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message) {
        this(type, message, null, -1);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message, Throwable sourceException) {
        this(type, message, sourceException, -1);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message, Throwable sourceException, int statusCode) {
        super(message != null ? message : String.valueOf(type), sourceException);
        _type = type;
        _sourceException = sourceException;
        _statusCode = statusCode;
    }

    public WebServiceExceptionType getType() {
        return _type;
    }

    /**
     * @return the exception that caused this failure, or null.
     */
    public Throwable getSourceException() {
        return _sourceException;
    }

    /**
     * @return the HTTP status the server answered with, or -1 when there was no answer.
     */
    public int getStatusCode() {
        return _statusCode;
    }
}
