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
import com.brivitra.patientengagement.authentication.fragments.TwoFactorEnrollmentFragment;
import com.brivitra.patientengagement.authentication.interfaces.ITwoFactorLoginListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Manages the workflow for Two Factor enrollment.
 */
public class TwoFactorEnrollmentActivity extends AppCompatActivity implements ITwoFactorLoginListener, IComponentHost {

    /**
     * These keys connect the extras written in makeIntent with the reads in onCreate, so a renamed
     * key stays consistent on both sides.
     */
    private static final String EXTRA_TWO_FACTOR_INFO = "twoFactorInformation";
    private static final String EXTRA_USER_CONTEXT = "userContext";

    /**
     * Use this method to navigate to the {@link TwoFactorEnrollmentActivity}.
     *
     * @param context Activity requesting the launch
     * @param currentUser The user context
     * @param twoFactorInformation The two factor information
     * @return {@link Intent} an activity that can be launched using {@link Activity#startActivityForResult(Intent, int)}
     */
    public static Intent makeIntent(Context context, UserContext currentUser, TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorEnrollmentActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, currentUser);
        intent.putExtra(EXTRA_TWO_FACTOR_INFO, twoFactorInformation);
        return intent;
    }

    /**
     * Builds the screen only when the intent carries both the user context and the two factor
     * information. Otherwise no content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        UserContext currentUser = intent.getParcelableExtra(EXTRA_USER_CONTEXT);
        // A missing extra gives null and skips setup.
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)(intent.getSerializableExtra(EXTRA_TWO_FACTOR_INFO));
        if (currentUser != null && twoFactorInformation != null) {
            if (currentUser.getOrganization() != null && currentUser.getOrganization().getTheme() != null) {
                // tint the status bar with the organization's brand color
                IPETheme theme = currentUser.getOrganization().getTheme();
                getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }

            setContentView(R.layout.wp_two_factor_enrollment_activity);

            // if there are any saved states, do not load any new fragments
            if (savedInstanceState != null) {
                // On recreation the FragmentManager restores the earlier fragments. Adding the
                // enrollment root again would create a duplicate.
                return;
            }
            // launch the root fragment if there are no saved state
            addFragment(TwoFactorEnrollmentFragment.getInstance(currentUser, twoFactorInformation) , false);
        }
    }

    /**
     * Notifies in-process listeners first, then returns the same intent as the activity result and
     * closes. Receivers must use the exact action "twoFactorFinished" and the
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
            // A completed workflow reports result code 10000, not RESULT_OK.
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
        switch (navigationType){
            // clears the back stack and shows the fragment
            case REPLACEMENT:
                // The pop and the following commit are queued in order. The stack is emptied
                // first, and the new fragment, added without a back stack entry, becomes the root.
                FragmentManager fm = getSupportFragmentManager();
                // pop anything in the back stack
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                addFragment(frag, false);
                break;

            // does a forward navigation and does not clear the back stack
            case DRILLDOWN:
                addFragment(frag, true);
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

        // Commits only when something was queued.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }
}
