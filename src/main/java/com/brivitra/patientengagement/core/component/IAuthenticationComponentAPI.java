/*
 * Two-factor screens are reached through this API. loadTwoFactorInformation reports the user's
 * ITwoFactorInformation asynchronously through a completion or an error listener. That result is
 * the input that getIntentForTwoFactorEnrollment and getFragmentForTwoFactorOptIn take. The
 * authentication Intent is built from the delivery methods to offer instead.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * The two-factor authentication component.
 */
public interface IAuthenticationComponentAPI {

    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, String[] deliveryMethods, boolean isNonReauthentication);

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    /**
     * Answers synchronously from the UserContext alone, unlike loadTwoFactorInformation, which
     * reports through listeners.
     */
    boolean supportsTwoFactorOptIn(UserContext userContext);

    void loadTwoFactorInformation(UserContext pUserContext, OnWebServiceCompleteListener<ITwoFactorInformation> pOnTwoFactorInfoLoadComplete, OnWebServiceErrorListener pOnTwoFactorInfoLoadError);

    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext);

    /**
     * What the server tells about a user's two-factor settings.
     */
    interface ITwoFactorInformation {
        boolean allowOptIn();

        boolean isOptedIn();
    }
}
