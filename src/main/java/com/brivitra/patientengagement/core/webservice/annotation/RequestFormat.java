package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a web service sends its parameters: as a JSON body (POST) or as a query string (GET).
 */
public enum RequestFormat {
    JSON,
    Get
}
