/*
 * Exposes the two-factor authentication feature to the rest of the app through
 * IAuthenticationComponentAPI. It builds the intents that start the verification and enrollment
 * activities and the fragments for onboarding and for changing opt-in status. It also checks
 * whether the organization offers opt-in and loads the user's current two-factor settings. Those
 * settings come back as an ITwoFactorInformation from GeneratedAuthenticationWebServiceAPI, and
 * the enrollment and opt-in builders accept only the concrete TwoFactorInformation type, returning
 * null for anything else. The class has no fields, so its methods do not depend on call order.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * Public API for the Authentication component
 */
public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

    /**
     * Converts the raw delivery-method strings through TwoFactorUtilities before handing them to
     * the activity, so callers pass plain strings rather than the activity's own type.
     */
    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context,
                                                      UserContext userContext,
                                                      String[] deliveryMethods,
                                                      boolean isNonReauthentication) {
        return TwoFactorAuthenticationActivity.makeIntent(
                context,
                userContext,
                TwoFactorUtilities.getDeliveryMethods(deliveryMethods),
                isNonReauthentication);
    }

    /**
     * Returns null instead of an intent when the info is some other implementation or is null,
     * since instanceof is false for null. Callers must check for null before starting an activity.
     */
    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        if (twoFactorInformation instanceof TwoFactorInformation) {
            return TwoFactorEnrollmentActivity.makeIntent(
                    context,
                    userContext,
                    (TwoFactorInformation)twoFactorInformation);
        }
        else {
            return null;
        }
    }

    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext) {
        // The answer comes straight from the organization's feature list, so the context must have
        // an organization or this line throws.
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    /**
     * Builds the GetInfo request with reloadDuringWorkflow set to false, attaches the caller's
     * listeners and only then starts it. The loaded info arrives through the complete listener,
     * not as a return value.
     */
    @Override
    public void loadTwoFactorInformation(UserContext pUserContext,
                OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>
                                                         pOnTwoFactorInfoLoadComplete,
                OnWebServiceErrorListener pOnTwoFactorInfoLoadError)
    {
        IWebService loadTwoFactorInformationWebService = GeneratedAuthenticationWebServiceAPI.getApi().loadTwoFactorInformation(
                pUserContext,
                false
        );
        loadTwoFactorInformationWebService.setCompleteListener(pOnTwoFactorInfoLoadComplete);
        loadTwoFactorInformationWebService.setErrorListener(pOnTwoFactorInfoLoadError);
        loadTwoFactorInformationWebService.run();
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(final UserContext userContext, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        if (twoFactorInformation instanceof TwoFactorInformation) {
            TwoFactorInformation convertedInfo = (TwoFactorInformation)twoFactorInformation;
            TwoFactorWorkflow workflow;
            // A user who is already opted in gets the opt-out workflow and anyone else gets the
            // opt-in workflow. For example, isOptedIn true gives OptOut.
            if (twoFactorInformation.isOptedIn()) {
                workflow = TwoFactorWorkflow.OptOut;
            }
            else {
                workflow = TwoFactorWorkflow.OptIn;
            }
            return TwoFactorVerifyInformationFragment.getInstance(userContext, convertedInfo, workflow);
        }
        else {
            // Null for a non-matching or null info, as in getIntentForTwoFactorEnrollment.
            return null;
        }
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(final UserContext userContext) {
        // Onboarding always starts the opt-in workflow, whatever the user's current status.
        return TwoFactorOnboardingFragment.getInstance(userContext, TwoFactorWorkflow.OptIn);
    }
}
