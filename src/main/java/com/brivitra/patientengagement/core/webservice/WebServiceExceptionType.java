package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web service call failed.
 */
public enum WebServiceExceptionType {
    /** The request could not be built or was missing required data. */
    RequestParsingError,
    /** The server could not be reached or the connection broke. */
    NetworkError,
    /** The server answered with an error status. */
    WebServerError,
    /** The answer could not be read into the expected type. */
    ResponseParsingError,
    WebUnknownError
}
