package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a web service answer is read.
 */
public enum ResponseFormat {
    JSON
}
