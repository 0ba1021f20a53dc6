/*
 * Abstract base activity for the appointment-arrival screens: it hosts one fragment frame and
 * serves as the IComponentHost for the fragments inside it. onCreate first has the subclass read
 * its intent extras, then sets the layout, tints the status bar and action bar from the user
 * context's organization theme and, on first creation only, shows the subclass's initial fragment.
 * Fragments move through launchComponentFragment: a drill-down pushes onto the back stack, a
 * replacement clears the stack first, and an alert shows a dialog. Pressing back on the root
 * screen tells the subclass the workflow closed unfinished. Most parent lifecycle hooks are left
 * empty or return fixed values.
 */
package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {
    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(@NonNull Object lastCustomNonConfigurationInstace) {
        return false;
    }

    @Override
    protected void packInstanceState(@NonNull Bundle savedInstanceState) {

    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void setupActionBar(IPETheme lNewTheme) {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {

    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return false;
    }

    /**
     * Order matters here: getIntentExtras must run before getUserContext and getInitialFragment,
     * because subclasses fill the fields those methods read. A subclass's own onCreate runs only
     * after all of this has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent lIntent = getIntent();
        if (lIntent == null) {
            // A null intent leaves the activity with no layout and no fragment; subclasses see
            // their fields still unset.
            return;
        }

        getIntentExtras(lIntent);

        setContentView(R.layout.wp_apt_arrival_setup_activity);

        if (getUserContext() != null
                && getUserContext().getOrganization() != null
                && getUserContext().getOrganization().getTheme() != null) {
            // The theme is applied only when the whole chain from user context to theme is
            // non-null; otherwise the default colors stay.
            applyTheme(getUserContext().getOrganization().getTheme());
        }
        if (savedInstanceState != null) {
            // After recreation the FragmentManager restores the previous fragments itself, so
            // adding the initial fragment again would stack a duplicate.
            return;
        }

        // The first screen goes in without a back-stack entry, so pressing back on it finds an
        // empty stack.
        addFragment(getInitialFragment(), false);

    }

    @Override
    public void onBackPressed() {
        //leaving the first screen closes the workflow before it has finished
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Runs before super, while the activity is still open; with an empty back stack the
            // default back handling then finishes the activity. After one drill-down the count is
            // 1, so back only pops that screen.
            onArrivalWorkflowClosedWithoutFinishing();
        }
        super.onBackPressed();
    }

    @Override
    public boolean allowPopUpInterruptions() {
        // Always reports that pop-ups may not interrupt this host; the setter below does not
        // change that.
        return false;
    }

    @Override
    public void closeComponentFragment(int requestCode) {

    }

    @Override
    public void setAllowPopUpInterruptions(boolean isAllowed) {

    }

    /**
     * Re-decodes some of this Activity's extras from the given Intent, initializing member fields and performing
     * relevant validation.
     *
     * @param lIntent The Intent with which this Activity was launched.
     */
    public abstract void getIntentExtras(Intent lIntent);

    /**
     * @return The UserContext to use for this Activity
     */
    public abstract UserContext getUserContext();

    /**
     * Return the initial Fragment you wish to use for this Activity
     *
     * @return The initial fragment
     */
    public abstract Fragment getInitialFragment();

    /**
     * Called when the activity is closed prematurely (i.e. when the arrival setup UI leaves without
     * the user successfully monitoring an Appointment for arrival)
     */
    public abstract void onArrivalWorkflowClosedWithoutFinishing();


    // region IComponentHost

    @Override
    public boolean onCreateOptionsMenu(Menu lMenu) {
        // Returning false means no options menu is shown for these screens.
        return false;
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment lFragment, NavigationType navigationType) {
        FragmentManager lManager = getSupportFragmentManager();

        switch (navigationType) {
            case DRILLDOWN: {
                // A drill-down is pushed onto the back stack, so back returns to the screen it
                // replaced.
                addFragment(lFragment, true);
                break;
            }

            case REPLACEMENT: {
                //clear back stack and add replacement
                lManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                addFragment(lFragment, false);
                break;
            }

            case ALERT: {
                // An alert that is not a DialogFragment is ignored; dialogs are shown with an
                // empty tag.
                if (lFragment instanceof DialogFragment) {
                    ((DialogFragment) lFragment).show(lManager, "");
                }
            }
        }
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment lFragment, NavigationType navigationType, @Nullable Pair<View, String>[] transitionViews) {
        // The transition views are ignored; navigation is the same as without them.
        launchComponentFragment(lFragment, navigationType);
    }

    @Override
    public void setComponentTitle(String s) {

        ActionBar lActionBar = getSupportActionBar();
        if (lActionBar == null) {
            //can't set the action bar's title if it isn't present
            return;
        }

        // Turns off the home icon and the custom view so that only the plain title text shows.
        lActionBar.setDisplayShowTitleEnabled(true);
        lActionBar.setDisplayShowHomeEnabled(false);
        lActionBar.setDisplayShowCustomEnabled(false);
        // setTitle on the activity is what puts the text into the action bar.
        setTitle(s);
    }

    private void applyTheme(IPETheme currentTheme) {
        int lBlackColor = getResources().getColor(R.color.wp_Black);

        int lOpaqueHeaderColor = currentTheme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // Blends 20% toward the wp_Black color: each channel becomes 0.8 × header + 0.2 ×
        // wp_Black, so a header channel of 200 against a wp_Black channel of 0 gives 160.
        int lOpaqueDarkerHeaderColor = ColorUtils.blendARGB(lOpaqueHeaderColor, lBlackColor, 0.2f);

        // Update the colors of the status bar.
        getWindow().setStatusBarColor(lOpaqueDarkerHeaderColor);

        ActionBar lActionBar = getSupportActionBar();
        if (lActionBar != null) {
            // The action bar gets the same darker color as the status bar, not the plain header
            // color.
            lActionBar.setBackgroundDrawable(new ColorDrawable(lOpaqueDarkerHeaderColor));
        }
    }


    /**
     * A null fragment from a subclass is ignored. replace swaps out whatever the frame holds, so
     * only one fragment is visible at a time.
     */
    private void addFragment(@Nullable Fragment lFragment, boolean addToBackStack) {
        if (lFragment == null) {
            return;
        }

        FragmentManager lManager = getSupportFragmentManager();
        FragmentTransaction lTransaction = lManager.beginTransaction();
        if (!lFragment.isAdded()) {
            lTransaction.replace(R.id.wp_fragment_frame, lFragment);
            lTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                lTransaction.addToBackStack(null);
            }
        }
        // A fragment that is already added leaves the transaction empty, and nothing is committed.
        if (!lTransaction.isEmpty()) {
            lTransaction.commit();
        }
    }
    //endregion
}
