/*
 * Components get an implementation from the registry under the Application key. Through it they
 * read the current user and patient contexts, log out, switch person or organization, check how
 * far the user is authenticated, query build and branding flags, and start, reset or stop the idle
 * timer.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * What the host application offers components: its session, its identity and its idle timer.
 */
public interface IApplicationComponentAPI {

    void logout(Context context);

    UserContext getCurrentUserContext();

    PatientContext getCurrentPatientContext();

    String getApplicationKey();

    void switchOrg(Context context);

    boolean isBrandedApp();

    boolean isSelfSubmittedApp();

    boolean shouldEnableLogoutButton();

    void switchCurrentPerson(Context context, IPEPerson person);

    boolean isFullyAuthenticated();

    void resetIdleTimer();

    void startIdleTimer();

    void stopIdleTimer();

    boolean isInternalBuild();
}
