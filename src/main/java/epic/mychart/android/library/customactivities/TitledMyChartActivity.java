package epic.mychart.android.library.customactivities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * Provides a common setup for Wellpath activities.  It's not required for all Wellpath activities to extend from this class,
 * but they should unless there's a really good reason not to.
 *
 */
public abstract class TitledMyChartActivity
    extends PostLoginMyChartActivity {
    protected View footerLayout; // Footer toolbar view

    ///////////////////////////////////////////////////////////////////////////
    // region Lifecycle Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may have finished the activity when authentication fails, and then no
        // layout is built.
        if (!isFinishing()) {
            // The content view must be set first, because the title and footer setup look up views
            // inside it.
            initLayout();
            setupTitleLayout();
            setupFooterLayout();
            onCompletedLayout();
        }
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Template/Virtual Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns whether this activity has a patient context.  Override with "return false" if this
     * instance should not have a patient context.
     */
    protected boolean hasPatientContext() {
        // Checked by setTitle; returning false stops the refusal-patient service area from being
        // added to the title.
        return true;
    }

    /**
     * Returns whether a profile image should be shown in the section header on this page.
     *
     * @return true if the logged in user should have a profile image displayed on the section header
     *              on this page.
     */
    protected boolean hasProfileImage() {return true;}

    /**
     * Returns whether the logout button should be enabled.  Override with "return false" if this
     * activity should not be able to be logged out of.
     */
    protected boolean canLogout() {
        return true;
    }

    /**
     * Template/Virtual method.  Called when anything needing to be loaded/initialized has been
     * handled in the TitledMyChartActivity and implementing classes.  This is intended for any helper
     * methods that classes might need that are not necessarily dependent on things like the
     * selectedPatient, etc.
     */
    protected void onCompletedLayout() {
    }

    /**
     * Template method.  Returns the layout ID that corresponds to this screen's layout.
     */
    protected abstract int layoutID();

    /**
     * Virtual method - returns whether the action bar should be shown for this activity.
     *
     * @return true by default - action bar is shown.
     */
    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * Called when the user tries to log out or switch organizations while logging out isn't
     * allowed.
     */
    protected void onLogoutBlocked() {
    }

    // endregion

    // region Overrides

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Don't re-add a logout button if it already exists
        // Don't add a logout button if branding is telling us not to
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }

        // Don't add and organization select button if we are in a branded context
        if (menu.findItem(R.id.LoginMenu_ServerSelect) == null && !MyChartManager.isBrandedApp()) {
            getMenuInflater().inflate(R.menu.wp_switch_organizations, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id= menuItem.getItemId();

        // When logout is blocked, onLogoutBlocked runs and the item is then passed on to the
        // superclass instead of being consumed.
        if (id == R.id.myc_postloginmenu_logout) {
            if (canLogout()) {
                doLogout();
                return true;
            }
            onLogoutBlocked();
        } else if (id == R.id.LoginMenu_ServerSelect) {
            if (canLogout()) {
                doLogoutAndShowOrganizationList();
                return true;
            }
            onLogoutBlocked();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // endregion

    // region Helpers

    /**
     * Loads the correct layout for this specific activity.
     */
    protected void initLayout() {
        setContentView(layoutID());
    }

    /**
     * Default location for initializing any basic layouts for this activity.  This is called in the
     * basic lifecycle method onCreate().  Is intended to setup any arrays or layouts that are
     * custom to this activity.
     */
    protected void setupTitleLayout() {
        setupPatientNameInTitleBar();
        setupIconInTitleBar();
        // The action bar can be null, and then only the title and icon are set.
        if (_actionBar != null) {
            Drawable backDrawable = UiUtil.getToolbarBackgroundDrawable(this);
            _actionBar.setBackgroundDrawable(backDrawable);
        }
    }

    private void setupIconInTitleBar() {
        if (hasProfileImage()) {
            // The patient and the person are both read from the session each time the title bar is
            // set up.
            setIcon(Session.getCurrentPatient(), Session.getCurrentPerson());
        }
    }

    /**
     * Sets the patient name of the current patient context in the title bar.  This is virtual to
     * allow subclasses to change the title name in certain situations.
     */
    protected void setupPatientNameInTitleBar() {
        // Without a patient context the app name is used; it still passes through the setTitle
        // override below.
        if (Session.getCurrentPatient() == null) {
            // If we don't have a patient context, use the app name in the title.
            setTitle(getString(R.string.app_name));
        } else {
            // If we have a patient context, set to patient Nickname as title.
            setTitle(Session.getCurrentPatient().getNickname());
        }
    }

    private void setupFooterLayout() {
        // Not every layout has a footer toolbar, so a null view here is expected.
        footerLayout = findViewById(R.id.wp_toolbarfooter);
        Drawable footerDrawable = UiUtil.getToolbarBackgroundDrawable(this);
        // Only apply the background when both the drawable and the footer exist
        if (footerDrawable != null && footerLayout != null) {
            footerLayout.setBackground(footerDrawable);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        // For a refusal patient, the requested title and the service-area string become the two
        // format arguments of the refusal title, so every title on these screens gets the service
        // area.
        if (hasPatientContext()) {
            PatientAccess selectedPatient = Session.getCurrentPatient();
            if (selectedPatient != null && selectedPatient.isRefusalPatient()) {
                String withServiceArea = GenericUtil.getDisplayableServiceAreaString(this, selectedPatient);
                text = getString(R.string.wp_activity_title_for_refusal_patient, text, withServiceArea);
            }
        }

        super.setTitle(text);
    }

    // endregion

}
