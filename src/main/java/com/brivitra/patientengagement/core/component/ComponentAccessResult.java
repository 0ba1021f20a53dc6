package com.brivitra.patientengagement.core.component;

/**
 * Whether a component's feature may be used, and if not, why.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    UNKNOWN_ERROR
}
