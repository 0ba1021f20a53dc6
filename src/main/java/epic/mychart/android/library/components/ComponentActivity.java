package epic.mychart.android.library.components;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Activity that acts as a host to component fragments.
 */
public class ComponentActivity extends TitledMyChartActivity implements IComponentHost {
    protected static final String FRAGMENT_TAG = "fragmentTag";
    public static final String EXTRA_FRAGMENT_ARGUMENTS = "fragmentArguments";
    protected static final String EXTRA_FRAGMENT_CLASS_NAME = "fragmentClassName";
    protected static final String EXTRA_SHOW_PROFILE_IMAGE = "showProfileImage";
    protected static final String EXTRA_HAS_TRANSITION_ANIMATIONS = "hasTransitionAnimations";

    private boolean _allowInterruptions = true;
    private boolean _isTransitioning = false;

    /**
     * This method should be used to create the Intent to host a fragment that implements IComponentFragment.
     *
     * @param context The context launching the hosting activity.
     * @param fragmentToLaunch The fragment to launch in the hosting activity.
     * @return An Intent that should be used to launch the ComponentActivity.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull Fragment fragmentToLaunch) {
        return makeIntent(context, fragmentToLaunch, true, false);
    }

    /**
     * This method should be used to create the Intent to host a fragment that implements IComponentFragment.
     * This variant of the method allows user to specify whether profile image should be shown on the action bar of this activity.
     *
     * @param context The context launching the hosting activity.
     * @param fragmentToLaunch The fragment to launch in the hosting activity.
     * @param showProfileImage Whether launching activity wants to show the profile image or not.
     * @return An Intent that should be used to launch the ComponentActivity.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull Fragment fragmentToLaunch, boolean showProfileImage, boolean hasTransitionAnimation) {
        if (fragmentToLaunch == null) {
            return null;
        }

        // A null fragment produces a null Intent, so callers must check the result before starting
        // it.
        Intent i = new Intent(context, ComponentActivity.class);
        // Only the fragment's arguments travel with the Intent; any other state on the passed
        // instance is lost when getFragment() builds a new one.
        i.putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragmentToLaunch.getArguments());
        // The Class object itself is stored, not its name; Class is Serializable, and
        // getFragment() reads it back with getSerializableExtra.
        i.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentToLaunch.getClass());
        i.putExtra(EXTRA_SHOW_PROFILE_IMAGE, showProfileImage);
        i.putExtra(EXTRA_HAS_TRANSITION_ANIMATIONS, hasTransitionAnimation);

        return i;
    }

    /**
     * This method is used to add or change arguments to an existing Intent, prior to launching the ComponentActivity.
     * Note that the Intent must have been created using makeIntent() to work properly!
     * @param componentActivityIntent The Intent object that was returned via a call to makeIntent()
     * @param key The key of the argument to add or update
     * @param value The new value for the given argument
     * @return The newly modified Intent object that can be used to launch the ComponentActivity
     */
    public static Intent addToFragmentParameters(@NonNull Intent componentActivityIntent, String key, String value) {
        // Intents without the arguments extra are returned unchanged, so the key and value are
        // dropped silently.
        if (componentActivityIntent.hasExtra(EXTRA_FRAGMENT_ARGUMENTS)) {
            Bundle arguments = componentActivityIntent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putString(key, value);
            // The changed bundle is removed and put back so the Intent holds the updated copy.
            componentActivityIntent.removeExtra(EXTRA_FRAGMENT_ARGUMENTS);
            componentActivityIntent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments);
        }

        return componentActivityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Enables content transitions and disables the shared element overlay
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate, which sets up the layout.
        getWindow().setSharedElementsUseOverlay(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_com_component_activity;
    }

    @Override
    protected void displayData()
    {
    }

    /**
     * The activity keeps no state of its own; the hosted fragment is restored by the
     * FragmentManager under FRAGMENT_TAG.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState){
    }

    @Override
    protected void packInstanceState(Bundle outState){
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean hasProfileImage() {
        // Defaults to false when the extra is absent, as with ComponentPopupActivity intents; the
        // two-argument makeIntent sets it to true.
        if(getIntent() != null && getIntent().hasExtra(EXTRA_SHOW_PROFILE_IMAGE)) {
            return getIntent().getBooleanExtra(EXTRA_SHOW_PROFILE_IMAGE, false);
        }
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstanceState) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // After recreation the FragmentManager has already restored the tagged fragment; reusing
        // it avoids adding a second copy.
        Fragment existingFragment = fm.findFragmentByTag(FRAGMENT_TAG);
        Fragment fragment = existingFragment != null ? existingFragment : getFragment();

        if(fragment == null) {
            return;
        }
        if(!fragment.isAdded()) {
            ft.add(R.id.wp_component_frame, fragment, FRAGMENT_TAG);
        }
        if(!ft.isEmpty()) {
            // commitNow adds the fragment synchronously, so its views exist when the entering
            // shared-element transition runs; plain commit is queued.
            if(hasTransitionAnimations()) {
                ft.commitNow();
            } else {
                ft.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset so that another animated activity can be launched.
        _isTransitioning = false;
    }

    @Override
    public void onBackPressed() {
        // The hosted fragment gets first chance at back; only if it reports unhandled does the
        // activity's default run.
        Fragment mainFragment = getMainFragment();
        if(mainFragment instanceof IComponentFragment) {
            boolean handled = ((IComponentFragment)mainFragment).handleBackNavigation();
            if(handled) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment mainFragment = getMainFragment();
        if(mainFragment instanceof IComponentFragment) {
            ((IComponentFragment)mainFragment).onRetainedConfigurationChange();
        }
    }

    private Fragment getFragment() {
        Fragment mainFragment = null;
        // Both extras are required; without them the activity finishes and null is returned, so
        // setupBasicLayout adds nothing.
        if(getIntent() != null && getIntent().hasExtra(EXTRA_FRAGMENT_ARGUMENTS) && getIntent().hasExtra(EXTRA_FRAGMENT_CLASS_NAME)) {
            Bundle extras = getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
            Class<Fragment> fragmentClass = (Class<Fragment>)getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS_NAME);
            try {
                // Needs an accessible no-argument constructor; any failure is printed and null is
                // returned.
                mainFragment = fragmentClass.newInstance();
                mainFragment.setArguments(extras);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            finish();
        }
        return mainFragment;
    }

    @Override
    public void launchComponentFragment(Fragment fragmentToLaunch, NavigationType navigationType) {
        launchComponentFragment(fragmentToLaunch, navigationType, null);
    }

    @Override
    public void launchComponentFragment(Fragment fragmentToLaunch, NavigationType navigationType, Pair<View, String>[] sharedElements
    ) {
        switch (navigationType) {
            case NEW_WORKFLOW:
                // Use a shared element transition when shared elements are given
                if (sharedElements != null &&
                        sharedElements.length > 0) {
                    // Ignores further launches while one animated transition is in flight, for
                    // example a double tap.
                    if (!_isTransitioning) {
                        _isTransitioning = true;
                        // The new activity is marked as animated so it commits with commitNow and
                        // closes with supportFinishAfterTransition.
                        Intent newWorkflowIntent = makeIntent(this, fragmentToLaunch, true, true);
                        Bundle opts = ActivityOptions
                                .makeSceneTransitionAnimation(this,
                                        sharedElements)
                                .toBundle();
                        // Request code 1 exists only to get onActivityResult back so
                        // _isTransitioning is reset.
                        startActivityForResult(newWorkflowIntent,1,opts);
                    }
                } else {
                    startActivity(makeIntent(this, fragmentToLaunch));
                }
                break;
            case REPLACEMENT:
                //remove back stack
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                break;
            case DRILLDOWN:
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Unlike REPLACEMENT, this keeps the previous fragment on the back stack so back
                // returns to it.
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            case INFORMATION_POPOVER:
                int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                // Size constants rise from small to xlarge, so this matches large and xlarge
                // screens; others get a full-screen activity.
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    startActivity(ComponentPopupActivity.makeIntent(this, fragmentToLaunch));
                } else {
                    startActivity(makeIntent(this, fragmentToLaunch));
                }
                break;
            case ALERT:
                // Fragments that are not DialogFragments are ignored for ALERT.
                if (fragmentToLaunch instanceof DialogFragment) {
                    ((DialogFragment) fragmentToLaunch).show(getSupportFragmentManager(), FRAGMENT_TAG);
                }
                break;
        }
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    /**
     * Overriding since there is no default implementation for this class.
     * @param wex The web service exception used as the source of the error.
     * @return boolean True if the error was handled, false otherwise.
     */
    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException wex) {
        return false;
    }

    /**
     * Overriding since there is no default implementation for this class.
     * @param wex The web service exception used as the source of the error.
     * @return boolean True if the error was handled, false otherwise.
     */
    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException wex) {
        // Pops a drilled-down fragment if there is one, otherwise closes the whole activity, with
        // the animated exit when it was launched with one.
        try {
            FragmentManager fm = getSupportFragmentManager();
            if(fm != null && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            else if(hasTransitionAnimations()) {
                supportFinishAfterTransition();
            }
            else {
                finish();
            }
        }
        catch(IllegalStateException ex) {
            if(hasTransitionAnimations()) {
                supportFinishAfterTransition();
            }
            else {
                finish();
            }
        }
        // Always reports the failure as handled.
        return true;
    }

    @Override
    public void closeComponentFragment(int containerId) {
        Fragment mainFragment = getMainFragment();
        // A fragment's id is the container it was added to, so only a request for the current main
        // fragment's container acts.
        if (mainFragment != null && mainFragment.getId() == containerId) {
            if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            else if(hasTransitionAnimations()) {
                supportFinishAfterTransition();
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowInterruptions) {
        _allowInterruptions = allowInterruptions;
    }

    @Override
    public void triggerPopUpInterruptions() {
        if(allowPopUpInterruptions()) {
            triggerSuppressedInterruptions();
        }
    }

    @Override
    public boolean allowPopUpInterruptions() {
        // Interruptions are allowed only when both the base activity and this host's flag allow
        // them.
        return super.allowPopUpInterruptions() && _allowInterruptions;
    }

    /**
     * @return Whether or not, at this moment, this Activity is allowed to take fragment transactions.
     */
    @Override
    public boolean canCommitFragmentTransactions() {
        // After state is saved, commit() throws IllegalStateException, so callers should check
        // this first.
        return !getSupportFragmentManager().isStateSaved();
    }

    private Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    private boolean hasTransitionAnimations() {
        // True only for intents from the four-argument makeIntent with hasTransitionAnimation set.
        return getIntent() != null
                && getIntent().getBooleanExtra(EXTRA_HAS_TRANSITION_ANIMATIONS, false);
    }
}
