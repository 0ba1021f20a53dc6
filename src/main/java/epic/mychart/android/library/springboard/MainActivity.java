/*
 * Runs the post-login landing screen: it brands the action bar, pages between the account's
 * patients, and decides when to pop up the alerts dialog or the secondary-login setup prompt. Once
 * layout completes, a headless FeatureLoadingFragment is added, and its onFeaturesLoaded callback
 * builds the patient pager adapter. The alert callbacks, the features callback and a local
 * broadcast marking device registration complete all lead into addFragments. addFragments adds the
 * AlertDialogFragment only when shouldAddAlertFragment passes, and the flags it checks are shared
 * across these paths. Selecting a patient moves the pager and animates the color bar and name. As
 * an IComponentHost it sends component fragments to a new activity, this screen's component frame
 * or a dialog, depending on NavigationType.
 */
package epic.mychart.android.library.springboard;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.components.ComponentPopupActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.SwipeableToggleViewPager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.images.ICacheableImageSource;
import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeService;
import epic.mychart.android.library.prelogin.PhoneBookService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.pushnotifications.CurrentNotification;
import epic.mychart.android.library.utilities.BitmapUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen of the app - the landing page after logging in.
 */
public class MainActivity extends TitledMyChartActivity implements View.OnClickListener, Animation.AnimationListener, IComponentHost,
                                                            AlertsManager.IPatientAlertListener, AlertDialogFragment.IAlertListener,
                                                            FeatureLoadingFragment.IOnFeaturesLoadedListener,
                                                            PatientActivityFragment.IFeatureSource, PatientBarFragment.IBarListener
{
    public static final int REQUEST_CODE_UPDATE_ALERTS = 423;
    private static final int REQUEST_CODE_PERSONALIZE = 1717;
    /**
     * Bundle keys under which packInstanceState saves the current patient index, the alert dialog
     * state and whether the secondary-login prompt was shown; unpackInstanceState reads the same
     * keys back.
     */
    private static final String STATE_PTINDEX = ".springboard.MainActivity#_ptIndex";
    private static final String STATE_ALERTSTATE = ".springboard.MainActivity#_alertState";
    private static final String STATE_SECONDARY_LOGIN_POPUP_SHOWN = ".springboard.MainActivity#_secondaryLoginPopup";
    /**
     * Fragment-manager tags; looking fragments up by these tags lets the setup methods reuse
     * instances the system restored instead of creating duplicates.
     */
    private static final String TAG_FRAGMENT_ALERT_DIALOG = ".springboard.MainActivity#_alertDialogFragment";
    private static final String TAG_FRAGMENT_FEATURES = ".springboard.MainActivity#_featuresFragment";
    /**
     * Shared by component fragments placed in the component frame and by component dialogs shown
     * through the ALERT navigation type.
     */
    private static final String COMPONENT_FRAGMENT_TAG = ".springboard.MainActivity#_componentFragment";

    /**
     * Holds the current patient's color; the overlay in _oldColorBar is added as its child on the
     * first patient switch.
     */
    private ViewGroup _colorBar;
    /**
     * Inflated once, then reused on every switch to show the previous patient's color and name
     * while it animates away.
     */
    private View _oldColorBar;
    private TextView _patientNameTextView;
    private PatientPagerAdapter _patientPagerAdapter;
    /**
     * Stays null when the account has at most one patient, because onAttachFragment removes the
     * bar then; every use checks for null.
     */
    private PatientBarFragment _barFragment;
    private SwipeableToggleViewPager _patientPager;
    private FeatureLoadingFragment _featuresFragment;

    private AlertDialogFragment _alertDialogFragment;
    /**
     * Records how far the alert dialog has progressed; shouldAddAlertFragment refuses to add the
     * dialog once this is SHOWN or NOT_SHOWING.
     */
    private AlertState _alertState = AlertState.NONE;
    /**
     * True only while the secondary-login prompt is on screen; it blocks alertLoadCompleted and
     * shouldAddAlertFragment so the two popups never stack.
     */
    private boolean _isSecondaryLoginPopupShown;
    /**
     * Set on dismissal and saved in the Bundle, so onCreateInitialize does not offer the prompt
     * again after the activity is recreated.
     */
    private boolean _hasSecondaryLoginPopupBeenShown;
    /**
     * Index into the session's patient list, doubling as the pager position; animations read it as
     * the old index before onPatientSelected updates it.
     */
    private int _currentPatientIndex = 0;
    /**
     * Set while a shared-element activity launch is pending so a second tap cannot start another
     * one; cleared in onActivityResult.
     */
    private boolean _isTransitioning = false;

    /**
     * True while push registration is expected but the token has not yet reached the server; it
     * holds back the alert dialog until the registration broadcast clears it.
     */
    private boolean _isWaitingForDeviceRegistration = false;
    /**
     * Created only when the push feature is available; registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver _broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a login session nothing further is set up here, and no receiver is created.
        if(!GenericUtil.isLoggedIn())
        {
            return;
        }

        if (DeviceService.isPnFeatureAvailable())
        {
            _broadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Device registration finished, so pending fragments can be added now
                    if (intent.getAction().equals("WPRegistrationComplete"))
                    {
                        // Clearing the flag before calling addFragments lets
                        // shouldAddAlertFragment pass its final check on this call.
                        _isWaitingForDeviceRegistration = false;
                        addFragments(getSupportFragmentManager());
                    }
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity ends a pending shared-element transition, so
        // launchComponentFragment accepts transitions again.
        _isTransitioning = false;
    }

    @Override
    public void onBackPressed()
    {
        // Unless isSelfSubmittedApp() reports true, Back sends the whole task to the background
        // instead of finishing this landing screen.
        if(!MyChartManager.isSelfSubmittedApp())
        {
            moveTaskToBack(true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the personalize result is handled: the extra lists the indices of patients changed
        // in personalization, and each one is refreshed in place. Null data or a missing list
        // leaves the screen unchanged.
        switch (requestCode)
        {
            case REQUEST_CODE_PERSONALIZE:
                if (data != null)
                {
                    List<Integer> changedPtNdxs = data.getIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs");
                    if (changedPtNdxs != null)
                    {
                        for (int index : changedPtNdxs)
                        {
                            reloadPatientAtIndex(index);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A pending badge-update request is cleared on resume; no badge work happens here.
        if (CurrentNotification.getInstance().isUpdateBadgeNumber())
        {
            CurrentNotification.getInstance().setUpdateBadgeNumber(false);
        }
        // We want to always ensure we are receiving alert updates
        AlertsManager.getInstance().subscribeToPatientAlerts(this);
        // This activity is passed as the listener, and its onAlertsUpdated and onAlertsFailed both
        // end in alertLoadCompleted.
        AlertsManager.getInstance().requestUpdate(this, this);

        if (DeviceService.isPnFeatureAvailable())
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("WPRegistrationComplete");
            // Registered on every resume to match the unregister in onPause, so broadcasts are
            // only handled while the screen is in the foreground.
            LocalBroadcastManager.getInstance(this).registerReceiver(_broadcastReceiver, filter);

            // If push is not switched off but storage says the token has not been sent,
            // registration is treated as pending, which keeps the alert dialog back until the
            // broadcast arrives.
            if (Device.getPnStatusFromStorage() != Device.PnStatus.OFF &&
                    !Storage.getApplicationBoolean("WPSentTokenToServer"))
            {
                _isWaitingForDeviceRegistration = true;
            }
        }

        // The refresh flag is reset before invalidating, so each request causes one invalidation
        // of every patient's alerts.
        if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP) && Session.shouldRefreshAllAlertsOnResume())
        {
            Session.setRefreshAllAlertsOnResume(false);
            AlertsManager.getInstance().invalidateAlertsForAllPatients(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(DeviceService.isPnFeatureAvailable())
        {
            // Pairs with the registration in onResume; both are guarded by the same feature check.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_broadcastReceiver);
        }
        AlertsManager.getInstance().unsubscribeToPatientAlerts(this);
    }

    /**
     * Refreshes one patient after personalization. The color bar and name label change only if
     * that patient is the one shown. The patient bar, when present, is told that the nickname,
     * image and color all changed.
     */
    private void reloadPatientAtIndex(int index) {
        if (index == _currentPatientIndex) {
            _colorBar.setBackgroundColor(UiUtil.getUserColor(this, index));
            _patientNameTextView.setText(getNameToDisplayForPatient(Session.getPatientAtIndex(index)));
        }
        if (_barFragment != null) {
            _barFragment.didChangePatientNickname(index);
            _barFragment.didChangePatientImage(index);
            _barFragment.didChangePatientColor(index);
        }
    }

    //region Overridden Base Methods
    @Override
    protected void setupTitleLayout()
    {
        // Assuming the user is logged in, update the action bar with necessary elements
        if (_actionBar != null && GenericUtil.isLoggedIn())
        {
            // Update action bar style...
            _actionBar.setBackgroundDrawable(UiUtil.getToolbarBackgroundDrawable(this));

            // The custom action-bar view must contain the logo image view; it stays visible in
            // place of the title once set up.
            final ImageView brandImageView = (ImageView) _actionBar.getCustomView().findViewById(R.id.wp_actionbar_logo);

            // Pull current server from current session
            final WebServer server = Session.getServer();
            // With no server in the session the logo image is left as it is. With a brand logo
            // URL, the image is fetched through the cache-aware loader and combined when it
            // arrives, and a failed load leaves the view unchanged. Without a URL, the server's
            // stored brand logo is combined immediately.
            if(server != null)
            {
                if(!StringUtil.isNullOrEmpty(server.getBrandLogoUrl()))
                {
                    ImageLoader.loadCacheableImage(this, new ICacheableImageSource()
                    {
                        @Override
                        public String getImageCacheKey()
                        {
                            // The cache key comes from the URL, so the same logo URL maps to the
                            // same cache entry.
                            return ImageCache.getImageCacheKey(getImageUrl());
                        }

                        @Override
                        public String getImageUrl()
                        {
                            return server.getBrandLogoUrl();
                        }
                    }, new IImageLoaderListener()
                    {
                        @Override
                        public void onImageLoaded(BitmapDrawable drawable, IImageSource source)
                        {
                            Bitmap combinedBitmap = combineEpicLogoWithBrandLogo(drawable.getBitmap());
                            brandImageView.setImageBitmap(combinedBitmap);
                        }

                        @Override
                        public void onImageLoadFailed(IImageSource source) { /*Intentionally Blank*/ }
                    });
                }
                else
                {
                    brandImageView.setImageBitmap(combineEpicLogoWithBrandLogo(Session.getServer().getBrandLogo(this)));
                }
            }

            _actionBar.getCustomView().findViewById(R.id.wp_actionbar_title).setVisibility(View.GONE);
            brandImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupBasicLayout()
    {
        // The bell icon reflects whether any cached alerts exist when the layout is built;
        // alertLoadCompleted sets it again after each fresh load.
        List<Alert> cachedAlerts = AlertsManager.getInstance().getAllCachedAlerts();
        // Set the initial state of the action bar icon and add action listener
        if (cachedAlerts.size() > 0)
        {
            _actionBarIconImageView.setImageResource(R.drawable.wp_icon_notifications_on);
            _actionBarIconImageView.setContentDescription(getString(R.string.wp_main_notificationson));
        }
        else
        {
            _actionBarIconImageView.setImageResource(R.drawable.wp_icon_notifications);
            _actionBarIconImageView.setContentDescription(getString(R.string.wp_main_notificationsoff));
        }

        // Set action listener and make it visible
        _actionBarIconImageView.setOnClickListener(this);
        _actionBarIconImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void packInstanceState(Bundle bundle)
    {
        bundle.putInt(STATE_PTINDEX, _currentPatientIndex);

        // If alert dialog is open, save it as SHOWING.
        AlertState saveAlertState = _alertDialogFragment.isAdded() ? AlertState.SHOWING : _alertState;
        bundle.putString(STATE_ALERTSTATE, saveAlertState.name());
        bundle.putBoolean(STATE_SECONDARY_LOGIN_POPUP_SHOWN, _hasSecondaryLoginPopupBeenShown);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        // Falls back to the field's current value (0 on a fresh instance) when the key is absent.
        _currentPatientIndex = savedInstanceState.getInt(STATE_PTINDEX, _currentPatientIndex);
        _alertState = AlertState.valueOf(savedInstanceState.getString(STATE_ALERTSTATE));
        _hasSecondaryLoginPopupBeenShown = savedInstanceState.getBoolean(STATE_SECONDARY_LOGIN_POPUP_SHOWN);
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        // Nothing extra is retained across configuration changes; the index and alert flags travel
        // through the Bundle instead.
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object objectToUnpack)
    {
        return false;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_spr_main;
    }

    @Override
    protected boolean isDataReady()
    {
        // Reports false, and doLoad and displayData below are empty: this screen gets its data
        // through its fragments and the alert callbacks, not through these base-class hooks.
        return false;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void doLoad()
    {

    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected boolean hasProfileImage()
    {
        return false;
    }
    //endregion

    //region Options Menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The settings item's title is set from BaseFeatureType.ACCOUNT_SETTINGS each time the
        // menu is prepared; the null check covers menus where that item was removed.
        MenuItem accountSettingsItem = menu.findItem(R.id.wp_options_main_settings);
        if (accountSettingsItem != null)
        {
            accountSettingsItem.setTitle(
                    BaseFeatureType.ACCOUNT_SETTINGS.getName(this));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Check that we haven't already added menu items
        if (menu.findItem(R.id.wp_options_main_settings) == null) {
            // After inflating, items are removed according to the logged-in account's features;
            // when logged out, both items stay.
            getMenuInflater().inflate(R.menu.wp_main, menu);
            if (GenericUtil.isLoggedIn())
            {
                // If we're logged in, this might be the proxy account; remove personalize option if it's not available
                if (!LegacyPersonalizeService.isPersonalizeFeatureEnabled())
                {
                    menu.removeItem(R.id.wp_option_main_patient_personalize);
                }
                if(!DeviceService.isAccountSettingsAvailable())
                {
                    menu.removeItem(R.id.wp_options_main_settings);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Personalize is started for a result so onPostLoginActivityResult can refresh the changed
        // patients; settings needs no result.
        if (itemId == R.id.wp_option_main_patient_personalize)
        {
            startActivityForResult(LegacyPersonalizeActivity.makeIntent(this),
                    REQUEST_CODE_PERSONALIZE);
            return true;
        }
        if (itemId == R.id.wp_options_main_settings)
        {
            startActivity(AccountSettingsActivity.makeIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Init Loading
    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        // Calling this will ensure the correct session is loaded based on the correct index.
        Session.changeProxyContext(this, _currentPatientIndex);

        // Don't show if we have previously shown this popup
        if (!_hasSecondaryLoginPopupBeenShown && DeviceService.shouldSecondaryLoginAlertShow())
        {
            // Setting the flag before showing the prompt keeps alertLoadCompleted and
            // shouldAddAlertFragment from showing the alert dialog until the prompt is dismissed.
            _isSecondaryLoginPopupShown = true;
            showSecondaryLoginPopup();
        }

        // Only finds or creates the fragment instances here; the features fragment is added in
        // onCompletedLayout and the alert dialog in addFragments.
        setupFragments();

        CurrentNotification.getInstance().setUpdateBadgeNumber(false);

        CurrentNotification.getInstance().verifyPushNotification(false);

        // The login organization id is recorded only when push notifications are fully on.
        if (Device.getPnStatusFromStorage() == Device.PnStatus.ON) {
            PhoneBookService.addLoginOrgId();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // With more than one patient the bar is kept and referenced. With one or none, it is
        // hidden and removed in its own transaction and the reference is cleared, so later calls
        // through _barFragment are skipped.
        if (fragment instanceof PatientBarFragment)
        {
            // If we only have one patient there is no reason to have the bar
            if (Session.getPatientCount() > 1)
            {
                _barFragment = (PatientBarFragment) fragment;
            }
            else
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragment);
                transaction.remove(fragment);
                transaction.commit();
                _barFragment = null;
            }
        }
    }

    /**
     * Setup all the fragments.
     */
    private void setupFragments()
    {
        FragmentManager fragMan = getSupportFragmentManager();
        setupFeatureLoadingFragment(fragMan);
        setupAlertDialogFragment(fragMan);
    }

    /**
     * Setup the 'Alert Dialog Fragment'
     *
     * @param fragMan the fragment manager instance
     */
    private void setupAlertDialogFragment(FragmentManager fragMan)
    {
        // Reuses the dialog fragment the manager restored under its tag, so a dialog open before
        // recreation is not duplicated; otherwise a fresh, unattached instance is created.
        _alertDialogFragment = (AlertDialogFragment) fragMan.findFragmentByTag(TAG_FRAGMENT_ALERT_DIALOG);
        if (_alertDialogFragment == null)
        {
            _alertDialogFragment = AlertDialogFragment.newInstance();
        }
    }

    /**
     * Setup the 'Feature Loading Fragment'
     *
     * @param fragMan the fragment manager instance
     */
    private void setupFeatureLoadingFragment(FragmentManager fragMan)
    {
        // Same tag lookup as for the alert dialog; a restored instance keeps whatever features it
        // already loaded.
        _featuresFragment = (FeatureLoadingFragment) fragMan.findFragmentByTag(TAG_FRAGMENT_FEATURES);
        if (_featuresFragment == null)
        {
            _featuresFragment = FeatureLoadingFragment.newInstance();
        }
        // If the feature doesn't exist, we can just mark it as completed
        if (!Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.CustomFeatures))
        {
            _featuresFragment.setDidLoadCustomFeatures(true);
        }
    }

    @Override
    protected void onCompletedLayout()
    {
        // If we're not logged in, then don't do anything in this method
        if (!GenericUtil.isLoggedIn()) {
            return;
        }

        ViewGroup layout = findViewById(R.id.wp_main_root);
        _patientPager = findViewById(R.id.wp_patient_view_pager);
        // Jumps straight to the saved patient, without animation, before any adapter may exist;
        // addFragments repeats this once fragments are added.
        _patientPager.setCurrentItem(_currentPatientIndex, false);
        if (_featuresFragment != null)
        {
            // If our features are already created, make the pager adapter.
            if (_featuresFragment.didLoadCustomFeatures())
            {
                // Custom features count as loaded when a restored fragment already has them or
                // when setupFeatureLoadingFragment marked the feature unavailable; otherwise
                // onFeaturesLoaded builds the adapter later.
                createAndAttachPagerAdapter();
            }

            // If features are loaded but alerts are still loading, the root's child views are
            // removed and addFragments runs; its alert check fails for now, and alertLoadCompleted
            // calls it again later. Otherwise the headless features fragment is added, with no
            // container, under its tag, if it is not already added.
            if (_featuresFragment.didLoadCustomFeatures() && AlertsManager.getInstance().isLoadingAlerts(this))
            {
                if (layout != null)
                {
                    layout.removeAllViews();
                }
                addFragments(getSupportFragmentManager());
            }
            else if (!_featuresFragment.isAdded())
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(_featuresFragment, TAG_FRAGMENT_FEATURES);
                transaction.commit();
            }
        }

        _colorBar = findViewById(R.id.wp_main_colorbar);
        _patientNameTextView = findViewById(R.id.wp_main_current_patient_name);
        // The patient color and name are applied only when the session has a current patient.
        if (Session.getCurrentPatient() != null) {
            _colorBar.setBackgroundColor(UiUtil.getUserColor(this));
            _patientNameTextView.setText(getNameToDisplayForPatient(Session.getPatientAtIndex(_currentPatientIndex)));
        }
    }
    //endregion

    //region Alert Popup
    /**
     * Adds the secondary content fragments
     *
     * @param fragMan the fragment manager instance
     */
    private void addFragments(FragmentManager fragMan)
    {
        // Several paths call this: layout, the features callback, the alert callbacks and the
        // registration broadcast. It must therefore tolerate repeats: the alert dialog is added at
        // most once, and an empty transaction is never committed. Once the add is queued,
        // _alertState becomes SHOWN, which stops a second add even before the commit has run.
        if (_patientPager != null)
        {
            _patientPager.setCurrentItem(_currentPatientIndex, false);
        }
        FragmentTransaction tran = fragMan.beginTransaction();
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (_alertDialogFragment != null)
        {
            if(shouldAddAlertFragment())
            {
                tran.add(_alertDialogFragment, TAG_FRAGMENT_ALERT_DIALOG);
                _alertState = AlertState.SHOWN;
            }
            else if(_alertDialogFragment.isAdded())
            {
                _alertState = AlertState.SHOWN;
            }
        }
        if (!tran.isEmpty())
        {
            // commitAllowingStateLoss is used because asynchronous callbacks can land after the
            // state is saved, where a plain commit would throw IllegalStateException.
            tran.commitAllowingStateLoss();
        }
    }

    /**
     * Determine if the alert dialog should be added to the fragment manager.
     *
     * @return True if it should be added, false otherwise
     */
    private boolean shouldAddAlertFragment()
    {
        //Check first if alert dialog was shown earlier.
        if (_alertDialogFragment.isAdded())
        {
            return false;
        }
        // Don't add it again if it was already shown or isn't meant to show.
        if (_alertState.equals(AlertState.SHOWN) || _alertState.equals(AlertState.NOT_SHOWING))
        {
            return false;
        }
        // If there are any alerts, we should try to show the alertFragment
        boolean shouldShowFragment = AlertsManager.getInstance().getAllCachedAlerts().size() > 0 &&
                !AlertsManager.getInstance().isLoadingAlerts(this);
        if (!shouldShowFragment)
        {
            return false;
        }
        // If secondary login popup is shown, alertDialogFragment should be hidden.
        if (_isSecondaryLoginPopupShown)
        {
            return false;
        }

        // We should not show the alert pop-up while waiting for device registration
        return !_isWaitingForDeviceRegistration;
    }
    //endregion

    //region IPatientBarListener
    @Override
    public void onPatientSelected(List<PatientAccess> patients, int index)
    {
        // If the user clicks on the bar of the current patient do nothing
        if (index == _currentPatientIndex)
        {
            return;
        }
        // Both animations read _currentPatientIndex as the previous patient, so the index is
        // updated only after they are set up.
        animateColorBar(index);
        animatePatientName(index);
        _currentPatientIndex = index;

        if (_patientPager != null)
        {
            _patientPager.setCurrentItem(_currentPatientIndex, false);
        }
    }

    /**
     * Handle the animation for the color bar so it moves sideways
     */
    private void animateColorBar(int index)
    {
        // Colors are looked up by each patient's id, the old one for the overlay and the new one
        // for the bar itself.
        int oldColor = UiUtil.getUserColor(this, Session.getWprId(_currentPatientIndex));
        int newColor = UiUtil.getUserColor(this, Session.getWprId(index));
        _colorBar.setBackgroundColor(newColor);

        // The overlay is inflated without attaching and then added once; later switches reuse it.
        if (_oldColorBar == null)
        {
            _oldColorBar = getLayoutInflater().inflate(R.layout.wp_spr_color_bar, _colorBar, false);
            _colorBar.addView(_oldColorBar);
        }
        // Clearing any running animation restarts the slide cleanly when the user switches again
        // before the last one finished.
        _oldColorBar.clearAnimation();
        _oldColorBar.setVisibility(View.VISIBLE);
        // The overlay covers the bar, which already shows the new color, with the previous color
        // and name, then slides away to reveal the new ones.
        _oldColorBar.setBackgroundColor(oldColor);
        TextView nameView = _oldColorBar.findViewById(R.id.wp_patient_name);
        nameView.setText(getNameToDisplayForPatient(Session.getPatientAtIndex(_currentPatientIndex)));

        Animation anim = getColorBarAnimation(index);
        _oldColorBar.setAnimation(anim);
    }

    /**
     * Determine the correct animation to play for the color bar
     */
    private Animation getColorBarAnimation(int index)
    {
        // The direction follows whether the new index is before the current one, mirrored for
        // right-to-left. Example: moving from index 2 to index 0 in a left-to-right layout loads
        // wp_out_right; moving from 0 to 2 loads wp_out_left.
        boolean isRTL = getResources().getBoolean(R.bool.wp_is_right_to_left);
        Animation animation = AnimationUtils.loadAnimation(this, index < _currentPatientIndex
                                                                 ? (isRTL ? R.anim.wp_out_left :
                                                                               R.anim.wp_out_right)
                                                                 : (isRTL ? R.anim.wp_out_right :
                                                                                R.anim.wp_out_left));
        // This activity's onAnimationEnd hides the overlay once the slide finishes; at 500 ms it
        // runs longer than the 400 ms name animation.
        animation.setAnimationListener(this);
        animation.setDuration(500);
        return animation;
    }

    /**
     * Handles the animation of the patient name so it slides left/right into position.
     */
    private void animatePatientName(int index)
    {
        _patientNameTextView.clearAnimation();
        _patientNameTextView.setText(getNameToDisplayForPatient(Session.getPatientAtIndex(index)));
        Animation anim = getPatientNameAnimation(index);
        _patientNameTextView.setAnimation(anim);
    }

    /**
     * Determine the correct animation to play for the patient name
     */
    private Animation getPatientNameAnimation(int index)
    {
        boolean isRTL = getResources().getBoolean(R.bool.wp_is_right_to_left);
        // The same rule as the color bar, using the "in" animations. Example: from index 2 to 0
        // left-to-right loads wp_in_left; right-to-left it loads wp_in_right.
        Animation animation = AnimationUtils.loadAnimation(this,
                                                           index < _currentPatientIndex ? (isRTL ? R.anim.wp_in_right : R.anim.wp_in_left) : (isRTL ? R.anim.wp_in_left : R.anim.wp_in_right));
        animation.setDuration(400);
        return animation;
    }
    //endregion

    //region FeatureLoadingFragment Callback
    @Override
    public void onFeaturesLoaded(List<? extends ICustomFeature> features)
    {
        // Create the adapter for patient pages so we can show it
        createAndAttachPagerAdapter();

        // If alerts are still loading, alertLoadCompleted calls addFragments when they finish,
        // since by then custom features are loaded.
        if (!AlertsManager.getInstance().isLoadingAlerts(this))
        {
            addFragments(getSupportFragmentManager());
        }
    }
    //endregion

    // Feature interface
    @Override
    public List<? extends ICustomFeature> getCustomFeatures()
    {
        // Returns an empty list rather than null when the features fragment is missing, so callers
        // can iterate without checks.
        if(_featuresFragment != null)
        {
            return _featuresFragment.getFeatures();
        }
        else
        {
            return new ArrayList<>();
        }
    }

    //region Notification Icon Clicked
    @Override
    public void onClick(View v)
    {
        // The isAdded check stops a tap from showing the same dialog fragment twice.
        if (v.getId() == R.id.wp_actionbar_icon && !_alertDialogFragment.isAdded())
        {
            _alertDialogFragment.show(getSupportFragmentManager(), TAG_FRAGMENT_ALERT_DIALOG);
        }
    }
    //endregion

    //region Color Bar Animation
    @Override
    public void onAnimationStart(Animation animation) { /*Intentionally Blank*/}

    @Override
    public void onAnimationRepeat(Animation animation) { /*Intentionally Blank*/}

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Hides the overlay after its slide-out so the bar's new color shows without it.
        _oldColorBar.setVisibility(View.GONE);
    }
    //endregion

    //region IPatientSelectable
    @Override
    public void switchToPatientAtIndex(int pIndex)
    {
        // With no bar (single patient) there is nothing to switch and the call does nothing.
        if (_barFragment != null)
        {
            _barFragment.switchToPatientAtIndex(pIndex);
        }
    }

    /**
     * Creates the patient pager adapter and attaches it if the pager has none yet.
     */
    private void createAndAttachPagerAdapter()
    {
        // Both onCompletedLayout and onFeaturesLoaded call this; the null-adapter check makes sure
        // only the first call builds an adapter sized to the session's patient count.
        if (_patientPager != null && _patientPager.getAdapter() == null)
        {
            _patientPagerAdapter =
                    new PatientPagerAdapter(Session.getPatientCount(), getSupportFragmentManager());
            _patientPager.setAdapter(_patientPagerAdapter);
        }
    }
    //endregion

    //region PatientAlert
    @Override
    public void onAlertsUpdated(PatientAccess patient, List<Alert> alerts)
    {
        alertLoadCompleted();
    }

    @Override
    public void onAlertsFailed(PatientAccess patientAccess)
    {
        alertLoadCompleted();
    }
    //endregion

    /**
     * Called on when an alert retrieval has completed
     */
    private void alertLoadCompleted()
    {
        // While the secondary-login prompt is open the whole update is skipped; dismissing the
        // prompt requests alerts again, so this runs once more afterwards.
        if (!_isSecondaryLoginPopupShown)
        {
            List<Alert> unreadAlerts = AlertsManager.getInstance().getAllCachedAlerts();
            // Add the alert fragments once the custom features have loaded
            if (_featuresFragment != null && _featuresFragment.didLoadCustomFeatures())
            {
                addFragments(getSupportFragmentManager());
            }

            // Set action bar icon to notifications enabled/disabled
            if (unreadAlerts.size() > 0 && _actionBarIconImageView != null)
            {
                _actionBarIconImageView.setImageResource(R.drawable.wp_icon_notifications_on);
                _actionBarIconImageView.setContentDescription(getString(R.string.wp_main_notificationson));
            }
            else if (_actionBarIconImageView != null)
            {
                _actionBarIconImageView.setImageResource(R.drawable.wp_icon_notifications);
                _actionBarIconImageView.setContentDescription(getString(R.string.wp_main_notificationsoff));
            }
        }
    }

    /**
     * Shows secondary login/device passcode popup
     */
    private void showSecondaryLoginPopup()
    {
        LinearLayout alertLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.wp_secondary_login_alert, null);
        ImageView fingerprintImage = (ImageView) alertLayout.findViewById(
                R.id.wp_fingerprint_image);
        ImageView passcodeImage = (ImageView) alertLayout.findViewById(R.id.wp_passcode_image);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Both icons are tinted with the organization's branded color when a theme exists;
        // otherwise they keep their default colors.
        if (theme != null)
        {
            fingerprintImage.setColorFilter(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            passcodeImage.setColorFilter(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Captured as final so the positive button's listener can choose between the general
        // settings screen and the passcode screen.
        final boolean showFingerprint = DeviceUtil.isFingerprintAvailable(this);

        // fingerprint not supported, remove fingerprint icon and change message
        if (!showFingerprint)
        {
            fingerprintImage.setVisibility(View.GONE);
            TextView messageText = (TextView) alertLayout.findViewById(
                    R.id.wp_secondaryloginalert_message);
            messageText.setText(R.string.wp_secondarylogin_wantsetup_message_passcode);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout)
                .setTitle(R.string.wp_secondarylogin_wantsetup_title)
                .setPositiveButton(R.string.wp_secondarylogin_wantsetup_setnow,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(showFingerprint)
                                {
                                    startActivity(AccountSettingsActivity.makeIntent(MainActivity.this));
                                }
                                else
                                {
                                    startActivity(AccountSettingsActivity.makePasscodeIntent(MainActivity.this));
                                }
                            }
                        })
                .setNegativeButton(R.string.wp_secondarylogin_wantsetup_never,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Stores a per-user opt-out keyed by the user's id, so the prompt
                                // is not suggested for that user again.
                                ThisDevice.setNoLoginAlertStatus(Session.getUserWprId());
                            }
                        })
                .setNeutralButton(R.string.wp_secondarylogin_wantsetup_notnow, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Runs for every button and for any other dismissal. It marks the prompt
                        // as shown, lifts the block on alert handling, and requests alerts again
                        // so the alert dialog can follow.
                        _hasSecondaryLoginPopupBeenShown = true;
                        _isSecondaryLoginPopupShown = false;
                        AlertsManager.getInstance().requestUpdate(MainActivity.this,
                                MainActivity.this);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Places the Epic logo to the right of the brand logo (to the left in right-to-left
     * layouts), forming one combined image.
     */
    private Bitmap combineEpicLogoWithBrandLogo(Bitmap brandLogo) {
        // The bundled action-bar logo sets the height, and the brand logo is rescaled to match it
        // before sizes are taken. Example: a 120×48 bundled logo and a brand logo rescaled to
        // 96×48 give a 216×48 canvas, with the brand logo at x 0 and the bundled one at x 96.
        Bitmap epicLogo = BitmapFactory.decodeResource(getResources(), R.drawable.wp_epic_actionbar_logo);
        brandLogo = BitmapUtil.rescaleBitmapToHeight(brandLogo, epicLogo.getHeight());
        int width = epicLogo.getWidth() + brandLogo.getWidth();
        int height = epicLogo.getHeight();
        boolean isRTL = getResources().getBoolean(R.bool.wp_is_right_to_left);
        // The width is summed before swapping, so it stays correct. After the swap the bundled
        // logo is drawn first at x 0 and the brand logo after it, at the bundled logo's width.
        if (isRTL) {
            Bitmap temp = epicLogo;
            epicLogo = brandLogo;
            brandLogo = temp;
        }

        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(brandLogo, 0f, 0f, null);
        canvas.drawBitmap(epicLogo, brandLogo.getWidth(), 0f, null);

        return combinedBitmap;
    }

    private String getNameToDisplayForPatient(PatientAccess patient) {
        // Refusal patients get their name from PatientDisplayManager; everyone else is shown by
        // nickname.
        return patient.isRefusalPatient() ? PatientDisplayManager.getNameForRefusalPatient(this, patient, true) : patient.getNickname();
    }

    //region IComponentHost
    @Override
    public void setAllowPopUpInterruptions(boolean allowed)
    {
    }

    @Override
    public void setComponentTitle(String title)
    {
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType)
    {
        // With no transition elements, a NEW_WORKFLOW launch starts a plain ComponentActivity.
        this.launchComponentFragment(fragment, navigationType, null);
    }

    @Override
    public void launchComponentFragment(final Fragment fragment, NavigationType navigationType, Pair<View, String>[] transitionElements)
    {
        switch (navigationType)
        {
            case NEW_WORKFLOW:
                // Without shared elements the component activity starts directly. With shared
                // elements, the launch happens only if none is already pending, and it is started
                // for a result so onActivityResult can clear _isTransitioning. Further taps during
                // a pending transition are ignored.
                if (transitionElements == null || transitionElements.length <= 0)
                {
                    Intent intent = ComponentActivity.makeIntent(this, fragment);
                    startActivity(intent);
                }
                else if (!_isTransitioning)
                {
                    _isTransitioning = true;
                    Intent intent = ComponentActivity.makeIntent(this, fragment, true, true);
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(this, transitionElements);
                    startActivityForResult(intent, 1, options.toBundle());
                }
                break;
            case REPLACEMENT:
                // Popping with a null name and the inclusive flag empties the whole back stack
                // before the new fragment replaces the frame's contents.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                displayComponentFragment(fragment);
                break;
            case DRILLDOWN:
            {
                // Drill-downs are added to the back stack, so Back returns to the previous
                // component in the frame.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.wp_component_frame, fragment, COMPONENT_FRAGMENT_TAG);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case INFORMATION_POPOVER:
                // Masking screenLayout leaves only the size class; large and extra-large screens
                // show the fragment in a popup activity, and smaller ones in a full
                // ComponentActivity.
                int screenSize = getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;

                // If the screen is large, show the popover in a dialog;
                // otherwise, show it like a regular fragment.
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                {
                    Intent intent = ComponentPopupActivity.makeIntent(this, fragment);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = ComponentActivity.makeIntent(this, fragment);
                    startActivity(intent);
                }
                break;
            case ALERT:
                // Only DialogFragment instances can be shown this way; any other fragment passed
                // as ALERT does nothing.
                if (fragment instanceof DialogFragment)
                {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.show(getSupportFragmentManager(), COMPONENT_FRAGMENT_TAG);
                }
                break;
        }
    }

    /**
     * Replaces the frame's contents without touching the back stack; the REPLACEMENT case has
     * already cleared it.
     */
    private void displayComponentFragment(final Fragment fragment)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_component_frame, fragment, COMPONENT_FRAGMENT_TAG);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void closeComponentFragment(int dismissalVector)
    {
        // Currently unnecessary.
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException webServiceFailedException)
    {
        // Returns false from both failure hooks, leaving web-service failures unhandled here.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException webServiceFailedException)
    {
        return false;
    }
    //endregion

    //region AlertState Enum
    /**
     * Tracks the state of the AlertDialogFragment.
     */
    private enum AlertState
    {
        /**
         * The alert dialog has not been shown yet.
         */
        NONE,
        /**
         * The alert dialog was open when the state was saved.
         */
        SHOWING,
        /**
         * shouldAddAlertFragment treats this state like SHOWN and never adds the dialog while it
         * is set.
         */
        NOT_SHOWING,
        /**
         * The alert dialog has been added.
         */
        SHOWN
    }
    //endregion
}
