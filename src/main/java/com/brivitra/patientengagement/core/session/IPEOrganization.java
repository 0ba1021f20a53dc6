/*
 * Exposes what the app reads from the organization signed in to: an identifier, which
 * ContextProvider and the contexts compare to tell organizations apart, display names, the theme,
 * feature checks, wording overrides, brand images, allowed hosts and SAML login cookie settings.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The organization (server) the user signed in to.
 */
public interface IPEOrganization {

    String getIdentifier();

    String getWebsiteName();

    String getMyChartBrandName();

    IPETheme getTheme();

    boolean isFeatureAvailable(SupportedFeature feature);

    /**
     * Looks up the organization's wording for an OrganizationCustomString key.
     */
    String getCustomString(Context context, OrganizationCustomString customString);

    /**
     * Same lookup, with a map of named arguments to put into the text.
     */
    String getCustomString(Context context, OrganizationCustomString customString, Map<String, String> args);

    /**
     * The image is not returned; it is delivered through the listener, as is the header below.
     */
    void getBrandLogo(Context context, IImageLoaderListener imageLoaderListener);

    void getBrandHeader(Context context, IImageLoaderListener imageLoaderListener);

    String getBaseImageUrlPath();

    ArrayList<String> getOrganizationAllowedHosts();

    ArrayList<String> getSamlLoginCookiesToPersist();

    String getSamlLoginDomainToUseForCookiesToPersist();

    boolean shouldSuppressHomepageOnboarding(Context context);

    /**
     * Strings an organization can word its own way.
     */
    enum OrganizationCustomString {
        EVisitName,
        EmergencyPhoneNumber,
        ListSeparatorPrimary,
        Medications,
        MedicationsHospitalAdmissionBannerProxyText,
        MedicationsHospitalAdmissionBannerText,
        Messages,
        PregnancyHub,
        PreventiveCare,
        Questionnaires,
        SelectPatientToView,
        SelectPatientToViewAccessibility,
        ShareEverywhere,
        ShareEverywhereAdditionalText,
        SwitchPatients,
        TestResults,
        TestResultsPostText,
        TestResultsPreText,
        ToDo
    }
}
