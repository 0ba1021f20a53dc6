package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Manages the links to the patient's accounts at other organizations.
 */
public interface IH2GManageMyAccountComponentAPI {

    Intent getCommunityRefreshActivityIntent(PatientContext context, Context contextFrom, CommunityUpdateContext updateContext);

    void setFeatureIsCurrentlyCheckingStatus(String checkingKey);

    void launchCommunityLoadingStatusRequest(Context context);

    boolean canAsynLoadingExternalData();

    /**
     * The feature a refresh of linked accounts was started from; its value is the deep link mode
     * the app returns to.
     */
    enum CommunityUpdateContext {
        MANAGEMYACCOUNT("communitymanage"),
        TESTRESULT("labs"),
        APPOINTMENTS("appointments"),
        MEDICATION("medslist"),
        ALLERGIES("allergies"),
        HEALTHISSUES("healthissues");

        private final String _value;

        CommunityUpdateContext(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }
}
