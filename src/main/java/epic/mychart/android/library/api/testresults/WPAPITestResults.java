package epic.mychart.android.library.api.testresults;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.shared.WPAPIActivity;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.Session;

/**
 * The Wrapped Android Test Results API
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public final class WPAPITestResults {
    // Only static members; construction is blocked.
    private WPAPITestResults()
    {
    }

    /**
     * Returns the name of the feature labeled Test Results in the MyChart Now app
     *
     * @return {@code String} containing the name of the test results feature in MyChart Now
     */
    public static String getMyChartNowFeatureName() {
        // The name returned is the list feature's activity descriptor, so changing that descriptor
        // changes this value too.
        return BaseFeatureType.TEST_RESULTS_LIST.getActivityDescriptor();
    }
    /**
     * Determines whether or not test results list access is allowed.  This is based on three factors:
     * 1. Full Authentication of a logged-in user
     * 2. Server support for the test results list (server version)
     * 3. Security access to a user account
     * This can be used to determine whether or not the My Test Results option should be displayed.
     *
     * @return The access result for test results list.
     */
    public static WPAccessResult accessResultForTestResultsList() {
        //Check if the user is fully authenticated
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            // Limited authentication is treated the same as none; only FULLY_AUTHENTICATED gets
            // past this check. The checks stop at the first failure, so authentication is reported
            // before server or security problems.
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        // Check if we are appropriate version to support test results
        if (!BaseFeatureType.TEST_RESULTS_LIST.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        // Check if the Security flag is enabled for Test Results
        if (!BaseFeatureType.TEST_RESULTS_LIST.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent to view test results list.
     * If null is returned, your view of test results list might not be gauranteed.
     * Call {@link #accessResultForTestResultsList()} and check the return value to determine the exact reason.
     *
     * @param context A valid Context
     * @return An intent that can be launched with startActivityForResult, or null if you cannot view test results list.
     */
    @Nullable
    public static Intent makeTestResultsListIntent(@NonNull Context context){
        if (accessResultForTestResultsList() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The feature intent carries a patient context built from the session's current server,
        // user and patient, so it reflects whoever is current when this is called.
        return BaseFeatureType.TEST_RESULTS_LIST.getComponentIntent(context,
                ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()));
    }

    /**
     * Determines whether or not test results details access is allowed.  This is based on three factors:
     * 1. Full Authentication of a logged-in user
     * 2. Server support for the test results details (server version)
     * 3. Security access to a user account
     * This can be used to determine whether or not the My Test Results option should be displayed.
     *
     * @return The access result for test results details.
     */
    public static WPAccessResult accessResultForTestResultDetails() {
        //Check if the user is fully authenticated
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        // Check if we are appropriate version to support test results details
        if (!BaseFeatureType.TEST_RESULTS_DETAIL.isServerSupported()) {
            // Same order as the list check, but server support and security are tested against the
            // detail feature, so list and detail access can differ.
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        // Check if the Security flag is enabled for Test Results details
        if (!BaseFeatureType.TEST_RESULTS_DETAIL.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent to view test result details.
     * If null is returned, your view of the test result might not be gauranteed.
     * Call {@link #accessResultForTestResultDetails()} and check the return value to return the exact reason of an inability to view the test result.
     *
     * @param context A valid Context
     * @param testResultId Test Result ID; required to make the test result details intent.
     * @return An intent that can be launched with startActivityForResult, or null if you cannot view test result details.
     */
    @Nullable
    public static Intent makeTestResultDetailsIntent(@NonNull Context context, @NonNull String testResultId){
        // Null, empty or whitespace-only IDs return null before any access check, so
        // accessResultForTestResultDetails may report ACCESS_ALLOWED while this still returns
        // null.
        if (StringUtils.isNullOrWhiteSpace(testResultId)) {
            return null;
        }

        // When the homepage is available, the result opens through a deep link for the current
        // person, and the detail access check below is not consulted on this path.
        if (WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            IPEPerson person = Session.getCurrentPEPerson();
            return DeepLinkManager.makeIntentForActivity(WPAPIActivity.TestResultDetails(testResultId),person ,context);
        } else if (accessResultForTestResultDetails() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Reached only when the homepage is unavailable and detail access is allowed; opens the
        // activity directly for the session's patient index.
        return TestResultDetailActivity.makeIntent(context, Session.getPatientIndex(),testResultId);
    }
}
