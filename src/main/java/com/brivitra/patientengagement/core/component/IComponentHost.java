package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * What hosts a component's fragments: an Activity or a parent fragment that shows the fragments a
 * component launches and handles its failures.
 */
public interface IComponentHost {

    void launchComponentFragment(Fragment fragment, NavigationType navigationType);

    void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements);

    void setComponentTitle(String title);

    /**
     * @return true when the host handled the failure (for example by showing an error).
     */
    boolean handleWebServiceTaskFailed(WebServiceFailedException exception);

    /**
     * Like {@link #handleWebServiceTaskFailed}, closing the component once the failure is shown.
     */
    boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception);

    void closeComponentFragment(int containerId);

    void setAllowPopUpInterruptions(boolean allowPopUpInterruptions);

    default boolean allowPopUpInterruptions() {
        return true;
    }

    /**
     * Shows the pop-ups that were held back while interruptions were not allowed.
     */
    default void triggerPopUpInterruptions() {
    }

    default boolean canCommitFragmentTransactions() {
        return true;
    }
}
