package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kind of authorization token a user holds.
 */
public enum TokenType {
    MyChart
}
