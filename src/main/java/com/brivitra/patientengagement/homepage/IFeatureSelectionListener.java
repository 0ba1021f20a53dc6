package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.IFeature;

/**
 * Inherits the no-op auditAction from IAuditable; implementers override it to audit actions.
 */
public interface IFeatureSelectionListener extends IAuditable{
    /**
     * Defines a behavior that should be implemented when a feature is selected on the home page.
     * @param context The Android Context for the app.
     * @param person The person associated with the context.
     * @param feature The feature that was selected.
     */
    void onFeatureSelected(Context context, IPEPerson person, IFeature feature);

    /**
     * Defines a behavior that should be implemented when a link is selected on the home page.
     * @param context The Android Context for the app.
     * @param person The person associated with the context.
     * @param uri The URI to be handled.
     * @param displayName The name associated with the URI.
     */
    void onLinkSelected(Context context, IPEPerson person, String uri, String displayName);
}
