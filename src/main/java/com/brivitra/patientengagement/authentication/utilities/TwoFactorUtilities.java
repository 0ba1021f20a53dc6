package com.brivitra.patientengagement.authentication.utilities;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorAuthenticationFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorMissingContactInfoFragment;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;

public class TwoFactorUtilities {

    private static final String UPDATE_DEMOGRAPHICS_SECURITY_POINT = "AddressChange";

    /***
     * Initiate the first fragment to be shown in the two-factor workflow based on user's delivery methods.
     * @param methods Delivery methods available to the user to choose from.
     * @param isPostLoginWorkflow Boolean passed on to the fragment that is created.
     * @return the Fragment to show.
     */
    public static Fragment getInitialFragmentForAuthentication(UserContext context, ArrayList<TwoFactorDeliveryMethod> methods, boolean isPostLoginWorkflow, TwoFactorWorkflow workflow) {
        Fragment fragment;
        // The list size picks the first screen. More than one method shows the selection screen,
        // exactly one goes straight to authentication, and an empty list asks for missing contact
        // info. A null list throws here.
        if (methods.size() > 1) {
            // The selection screen needs a workflow that allows choosing.
            // LoginWithoutDeliverySelection is therefore turned back into Login, and all other
            // workflows pass through unchanged.
            if (workflow == TwoFactorWorkflow.LoginWithoutDeliverySelection) {
                // Shouldn't land on the delivery selection fragment on this workflow
                workflow = TwoFactorWorkflow.Login;
            }

            fragment = TwoFactorDeliverySelectionFragment.getInstance(context, isPostLoginWorkflow, workflow);
        }
        else if (methods.size() == 1) {
            // With a single method there is nothing to choose, so Login is switched to its
            // no-selection form. Other workflows are kept as given.
            if (workflow == TwoFactorWorkflow.Login) {
                workflow = TwoFactorWorkflow.LoginWithoutDeliverySelection;
            }
            fragment = TwoFactorAuthenticationFragment.getInstance(context, methods.get(0), isPostLoginWorkflow, workflow);
        }
        else {
            fragment = TwoFactorMissingContactInfoFragment.getInstance(context, workflow);
        }

        return fragment;
    }

    /**
     * Get a list of two-factor authentication delivery methods given an array of strings.
     * Values that don't map to a delivery method are skipped.
     * @param deliveryMethods Array of strings for TwoFactorDeliveryMethod.
     * @return an ArrayList of TwoFactorDeliveryMethod enums.
     */
    public static ArrayList<TwoFactorDeliveryMethod> getDeliveryMethods(String[] deliveryMethods) {
        // Unknown strings are dropped, order is kept and duplicates are not removed. For example,
        // three inputs with one unknown value give two methods. A null array throws.
        ArrayList<TwoFactorDeliveryMethod> newDeliveryMethods = new ArrayList<>();
        TwoFactorDeliveryMethod deliveryMethod;
        for (String deliveryMethodValue : deliveryMethods) {
            deliveryMethod = TwoFactorDeliveryMethod.fromValue(deliveryMethodValue);
            if (deliveryMethod != null)
            {
                newDeliveryMethods.add(deliveryMethod);
            }
        }

        return newDeliveryMethods;
    }

    /**
     * Boolean representing whether the given user has the security point to update demographics
     * @param context user context
     * @return whether account has right to update demographics
     */
    public static boolean hasUpdateDemographicsSecurity(UserContext context) {
        // A missing context or user counts as having no permission, not as an error.
        if (context != null && context.getUser() != null) {
            return (context.getUser().hasSecurityPoint(UPDATE_DEMOGRAPHICS_SECURITY_POINT));
        }
        return false;
    }
}
