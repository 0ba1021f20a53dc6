/*
 * Decides whether the share feature is open for a patient context and supplies its screen. The
 * access check runs its tests in order and returns the first result that applies. A missing
 * context, patient or organization returns not authenticated. A proxy whose patient holds the deny
 * security point is refused. An organization without the feature needs a server update, and
 * passing all three tests allows access.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class ShareEverywhereComponentAPI implements IShareEverywhereComponentAPI {

    public static final String LICENSE_DENY_SHARE_EVERYWHERE = "DENYSHAREEVERYWHERE";

    @Override
    public ComponentAccessResult hasAccessForShareEverywhere(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // The deny point counts only while the context is acting as a proxy, so a context that is
        // not a proxy is not blocked by it.
        boolean hasDenyShareEverywhereSecurityPoint = patientContext.isPatientProxy() && patientContext.getPatient().hasSecurityPoint(LICENSE_DENY_SHARE_EVERYWHERE);
        if (hasDenyShareEverywhereSecurityPoint) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.SHARE_EVERYWHERE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getShareEverywhereFragment(PatientContext patientContext) {
        // Returns null when there is no context or patient, so callers must handle a missing
        // fragment.
        if (patientContext != null && patientContext.getPatient() != null) {
            return ShareEverywhereFragment.getInstance(patientContext);
        }

        return null;
    }
}
