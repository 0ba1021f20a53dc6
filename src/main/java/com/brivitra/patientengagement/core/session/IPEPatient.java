/*
 * Extends IPEPerson with patient-only data: a WPRID, security point checks, emergency and
 * admission state, alerts, and a now-context id that can also be set.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import java.util.List;

/**
 * A patient whose record the user can see.
 */
public interface IPEPatient extends IPEPerson {

    String getWPRID();

    boolean hasSecurityPoint(String securityPoint);

    boolean isInED();

    boolean isAdmitted();

    List<? extends IPEAlert> getAlerts();

    String getNowContextId();

    void setNowContextId(String nowContextId);
}
