package com.brivitra.patientengagement.authentication.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.ITwoFactorLoginListener;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Manages the workflow for Two Factor Authentication.
 */
public class TwoFactorAuthenticationActivity extends AppCompatActivity implements ITwoFactorLoginListener, IComponentHost {

    /**
     * These keys connect the extras written in makeIntent with the reads in onCreate, so a renamed
     * key stays consistent on both sides.
     */
    private static final String EXTRA_TWO_FACTOR_DELIVERY_METHODS = "twoFactorDeliveryMethods";
    private static final String EXTRA_USER_CONTEXT = "userContext";
    private static final String EXTRA_TWO_FACTOR_TRUST_DEVICE = "canTrustDevice";

    /**
     * Use this method to navigate to the {@link TwoFactorAuthenticationActivity}.
     *
     * @param context Activity requesting the launch
     * @param currentUser The user context
     * @param deliveryMethods The active user's two factor delivery methods
     * @param canTrustDevice True if the current device can be trusted
     * @return {@link Intent} an activity that can be launched using {@link Activity#startActivityForResult(Intent, int)}
     */
    public static Intent makeIntent(Context context,
                                    UserContext currentUser,
                                    ArrayList<TwoFactorDeliveryMethod> deliveryMethods,
                                    boolean canTrustDevice) {
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, currentUser);
        intent.putExtra(EXTRA_TWO_FACTOR_DELIVERY_METHODS, deliveryMethods);
        intent.putExtra(EXTRA_TWO_FACTOR_TRUST_DEVICE, canTrustDevice);
        return intent;
    }

    /**
     * Builds the screen only when the intent carries both the user context and the delivery
     * methods. Otherwise the activity is left without a content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        UserContext currentUser = intent.getParcelableExtra(EXTRA_USER_CONTEXT);
        // This is an unchecked cast. A missing extra gives null and skips setup, but a value that
        // is not an ArrayList would throw ClassCastException.
        ArrayList<TwoFactorDeliveryMethod> availableMethods = (ArrayList<TwoFactorDeliveryMethod>)intent.getSerializableExtra(EXTRA_TWO_FACTOR_DELIVERY_METHODS);
        // Launches without this extra treat the device as not trustable.
        boolean canTrustDevice = intent.getBooleanExtra(EXTRA_TWO_FACTOR_TRUST_DEVICE, false);
        if (currentUser != null && availableMethods != null) {
            if (currentUser.getOrganization() != null && currentUser.getOrganization().getTheme() != null) {
                // tint the status bar with the organization's brand color
                IPETheme theme = currentUser.getOrganization().getTheme();
                getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }

            setContentView(R.layout.wp_two_factor_authentication_activity);

            // if there are any saved states, do not load any new fragments
            if (savedInstanceState != null) {
                // On recreation the FragmentManager restores the earlier fragments itself. Adding
                // the root again would stack a second copy on top.
                return;
            }
            // launch the root fragment if there are no saved state
            addFragment(TwoFactorUtilities.getInitialFragmentForAuthentication(currentUser,
                    availableMethods,
                    canTrustDevice,
                    TwoFactorWorkflow.Login), false);
        }
    }

    /**
     * Notifies in-process listeners first, then returns the same intent as the activity result and
     * closes. Receivers have to filter on the exact action "twoFactorFinished" and read the
     * "twoFactorWorkflowComplete" extra.
     */
    @Override
    public void onTwoFactorWorkflowFinished(boolean isComplete) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("twoFactorFinished");
        broadcastIntent.putExtra("twoFactorWorkflowComplete", isComplete);
        broadcastManager.sendBroadcast(broadcastIntent);
        if (isComplete) {
            // A completed workflow reports result code 10000, not RESULT_OK, so
            // startActivityForResult callers must compare against 10000.
            setResult(10000, broadcastIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, broadcastIntent);
        }
        finish();
    }

    /**
     * Both failure hooks return false for every exception.
     */
    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException failedException) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException failedException) {
        return false;
    }

    @Override
    public void launchComponentFragment(Fragment frag, NavigationType navigationType) {
        // Only DRILLDOWN changes the shown fragment. REPLACEMENT and any other type leave the
        // screen as it is.
        switch (navigationType){
            // does a forward navigation and does not clear the back stack
            case DRILLDOWN:
                addFragment(frag, true);
                break;

            // does no back stack handling
            case REPLACEMENT:
                // No-op
                break;

            // shows a dialog
            case ALERT:
                // A fragment passed with ALERT that is not a DialogFragment is ignored.
                if(frag instanceof DialogFragment) {
                    ((DialogFragment)frag).show(getSupportFragmentManager(), "");
                }
                break;

            default:
                // No-op
                break;
        }
    }

    /**
     * The transitions are dropped, and navigation behaves exactly like the two-argument overload.
     */
    @Override
    public void launchComponentFragment(Fragment frag, NavigationType navigationType, Pair<View, String>[] transitions) {
        launchComponentFragment(frag, navigationType);
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        // Once onSaveInstanceState has run, commit() throws IllegalStateException, so callers
        // check this first.
        return !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
        // No-op for two factor workflow
    }

    @Override
    public void closeComponentFragment(int requestCode) {

    }

    @Override
    public void setComponentTitle(String s) {
        // No-op for two factor workflow
    }

    /**
     * Replaces the current fragment with the given one if it is valid.
     *
     * @param frag Fragment to be shown in this activity
     * @param isDrilldown True to add the transaction to the back stack
     */
    private void addFragment(Fragment frag, boolean isDrilldown) {
        // A null fragment leaves the current screen unchanged.
        if (frag == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment that is already added is not replaced again, which leaves the transaction
        // empty.
        if (!frag.isAdded()) {
            transaction.replace(R.id.wp_fragment_frame, frag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (isDrilldown) {
                transaction.addToBackStack(null);
            }
        }

        // Commits only when something was queued, so passing an already-added fragment does
        // nothing.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }
}
