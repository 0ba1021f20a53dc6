/*
 * Runs the pre-login screen: a pager with one login page per saved organization, along with the
 * EULA, organization-selection, push-notification, deep-link and token-login routing that decides
 * which page shows or whether to skip straight to the home screen. onCreate picks the first
 * destination, doLoad calls getServers, and getServers, phonebook callbacks and onActivityResult
 * refill _serverList before calling displayData, which routes to displayServers. _serverList, the
 * static sCurrentPosition and _usernameMap are shared by the pager callbacks, the adapter and the
 * login handlers, and getCurrentPosition clamps the index into the list. Each of the three login
 * methods, once it reaches AuthenticationService, has set the server URL, claimed _isLoggingIn,
 * locked orientation and shown a dialog, and onActivityResult sends the REQUEST_LOGIN result to
 * the success or failure handling.
 */
package epic.mychart.android.library.prelogin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.SamlSessionManager;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.pushnotifications.CurrentNotification;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LoginActivity<br /><br />
 *
 * The Activity that contains the pager that shows logins for
 * each server a user has on the app.
 */

public class LoginActivity extends PreLoginMyChartActivity implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener, ViewPager.OnPageChangeListener, AuthenticationService.IOnLoginListener {

    //region Token Login Configuration

    /**
     * The hostname used to identify the token login deep link.
     */
    private static final String LOGIN_TOKEN_KEY = "tokenlogin";

    /**
     * The query parameter key which supplies the username to be used in the token login.
     */
    private static final String LOGIN_TOKEN_USERNAME_KEY = "username";

    /**
     * The query parameter key which supplies the one time authentication token used for the authentication
     * portion of the token login.
     */
    private static final String LOGIN_TOKEN_AUTH_TOKEN_KEY = "authtoken";

    /**
     * The query parameter key which supplies the organization id where the token login is attempted.
     */
    private static final String LOGIN_TOKEN_ORG_ID_KEY = "orgid";

    /**
     * The query parameter key which tells whether the user is logged in with conventional SAML.
     * If it is false, the external logout URL is cleared.
     */
    private static final String LOGIN_TOKEN_FEDERATED_LOGIN_KEY = "federatedlogout";

    /**
     * A temporary cache for the provided auth token in a token login.
     * It can be used (and should be cleared) during the OnResume() iteration.
     */
    private String _tokenLoginAuthToken;

    /**
     * A temporary cache for the provided username in a token login.
     * It can be used (and should be cleared) during the OnResume() iteration.
     */
    private String _tokenLoginUsername;
    
    /**
     * A temporary cache for the provided organization identifier in a token login.
     * It can be used (and should be cleared) during the OnResume() iteration.
     */
    private String _tokenLoginOrgId;

    //endregion

    private static final String STATE_AREGOINGTOSPRINGBOARD = "agts";
    /**
     * Static flag shared by every instance: while true, isDataReady reports false and getServers
     * reloads the list from _orgIds through the phonebook instead of reusing _serverList;
     * onCreate, getServers and didSelectServer reset it to false.
     */
    public static boolean sDidChangeList;
    /**
     * Bundle keys used by packInstanceState and unpackInstanceState; these three hold
     * _usernameMap, the parcelable _serverList and _skipKeypad.
     */
    private static final String STATE_USERNAME = "LoginActivity.State_Username";
    private static final String STATE_SERVERLIST = "LoginActivity#serverList";
    private static final String STATE_SKIPKEYPAD = "LoginActivity#skipKeypad";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, and any
     * other code falls to its default branch, which finishes this activity when the result lacks a
     * non-empty preferred-org list.
     */
    private static final int REQUEST_LOGIN = 56446;
    /**
     * Duration in milliseconds shared by both color animations in changeLoginColors.
     */
    private static final long ACTION_BAR_ANIMATION_DURATION_IN_MILLIS = 300;
    private static final int REQUEST_WEBSERVER = 2;
    private static final int REQUEST_EULA = 3;
    private static final int REQUEST_PREFERENCES = 4;

    /**
     * Login pages in pager order. The same instance is handed to the LoginAdapter, so it is
     * changed in place with clear and add rather than reassigned, and it is saved to and restored
     * from instance state.
     */
    private final ArrayList<WebServer> _serverList = new ArrayList<>();
    /**
     * Username per org id; afterTextChanged writes what is typed and getSavedUsername reads it
     * before falling back to the server's stored value.
     */
    private final HashMap<String, String> _usernameMap = new HashMap<>();
    /**
     * URL to open in a browser once the user confirms in yesClicked; every dialog outcome resets
     * it to an empty string.
     */
    private String _outUrl;
    private LockingViewPager _pager;
    private ViewGroup _indicatorContainer;
    /**
     * Static pager index, so it outlives this activity instance within the process; read it
     * through getCurrentPosition, which clamps it to the list size.
     */
    private static int sCurrentPosition;
    public Button _switchOrganizationsButton;
    private View _onboardingView;
    //region keyboard views
    public boolean _softKeyboardOut;
    /**
     * Frame whose height, compared with its root view's in onGlobalLayout, shows whether the soft
     * keyboard is out; it also receives the login background drawable.
     */
    private View _rootView;
    /**
     * Password field from the last username/password attempt, given focus again after a failed
     * login.
     */
    private View _passwordView;
    //Indicates if we should skip the numeric entry keypad and go straight into fingerprint or passcode
    private boolean _skipKeypad = false;
    //endregion
    private LoginAdapter _adapter;
    /**
     * Drawables and animators for the action bar and page background colors; changeLoginColors
     * creates the drawables on its first call and passes the previous animators back to
     * AnimationUtil on later page changes.
     */
    private ColorDrawable _actionBarBackground;
    private ObjectAnimator _actionBarBackgroundAnimator;
    private ColorDrawable _loginBackground;
    private ObjectAnimator _loginBackgroundAnimator;
    private View _rightArrow;
    private View _leftArrow;
    //region Saved instance state variables
    private boolean _instanceStateRestored = false;
    /**
     * True once this screen has committed to the home screen; it is saved in instance state and
     * makes areStayingHere return false and doLoad skip loading.
     */
    private boolean _isGoingToHomeScreen;
    /**
     * Preferred org ids as one '^'-delimited string, refreshed by havePreferredList and parsed in
     * getServers.
     */
    private String _orgIds;
    //endregion
    private boolean _eulaAccepted = false;
    /**
     * Set once displayData has routed to a page; getServers clears it, and isDataDisplayed reports
     * it unless a push notification id is pending.
     */
    private boolean _dataDisplayed = false;
    /**
     * Fingerprint dialog currently shown, if any; set through setFingerprintDialogFragment and
     * dismissed on pause and after every login result except the pending-continue code.
     */
    private FingerprintDialogFragment _fingerprintDialogFragment;
    private boolean _startLoginWithFingerprint = false;
    /**
     * Handler and view holder from the last secondary-token login, kept so failure results can
     * refresh or switch that page's login views; both stay null until such a login starts.
     */
    private LoginViewHandler _loginViewHandler;
    private LoginViewHandler.ViewHolder _loginViewHolder;
    /**
     * Prevents overlapping logins: each login method claims it with getAndSet(true) and returns if
     * it was already true, and handleLoginResult releases it unless the result says login is still
     * pending.
     */
    private final AtomicBoolean _isLoggingIn = new AtomicBoolean(false);
    /**
     * Whether the preferences and web-view-home menu items are visible; applied in
     * onPrepareOptionsMenu.
     */
    private boolean _setMenu = true;

    //region Launch methods

    private static final String PREFERRED_ORGS = "mychart.prelogin.LoginActivity.Extras_Preferred_Orgs";
    /**
     * Intent extra keys; PREFERRED_ORGS and SELECTED_ORG are also read from the
     * organization-selection result in didSelectServer and serversAreAvailable.
     */
    private static final String SELECTED_ORG = "mychart.prelogin.LoginActivity.Extras_Selected_Org";
    private static final String USERNAME = "mychart.prelogin.LoginActivity.Extras_UserName";

    /**
     * Builds the launch intent carrying the page index to open and the preferred server list;
     * getServers reads both back when _serverList is still empty.
     */
    public static Intent makeIntent(Activity activity, int orgPosition, ArrayList<WebServer> serverPrefs) {
        Intent intent = makeIntent(activity);
        addDataToIntent(intent, orgPosition, serverPrefs);
        return intent;
    }

    private static Intent makeIntent(Activity activity) {
        return new Intent(activity, LoginActivity.class);
    }

    private static void addDataToIntent(Intent intent, int orgPosition, ArrayList<WebServer> serverPrefs) {
        intent.putExtra(SELECTED_ORG, orgPosition);
        intent.putExtra(PREFERRED_ORGS, serverPrefs);
    }

    //endregion
    
    private boolean _hasCustomPhonebook = false;

    /**
     * In a submitted-app build the base context is wrapped with the app's locale before the
     * activity uses resources, through the API 24+ path or the legacy path; other builds keep the
     * context as given.
     */
    @Override
    protected void attachBaseContext(Context activity) {
        if(MyChartManager.isEpicSubmittedApp()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.attachBaseContext(LocaleUtil.updateResourcesLocale(activity));
            } else {
                super.attachBaseContext(LocaleUtil.updateResourcesLocaleLegacy(activity));
            }
        }
        else {
            super.attachBaseContext(activity);
        }
    }

    //region Base class overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_login);
        UiUtil.setStatusBarColor(this, getResources().getColor(R.color.wp_Black));
        sDidChangeList = false;
        // Records whether phonebook mode is on at creation, so onResume can detect when it turns
        // on or off later.
        _hasCustomPhonebook = WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        // A pending switch-organization request is consumed once, by resetting the stored flag,
        // and opens organization selection before the routing below.
        boolean goToSearch = Storage.getApplicationBoolean(GenericUtil.patientClickSwitchOrganizationKey(), false);
        if (goToSearch) {
            Storage.setApplicationBoolean(GenericUtil.patientClickSwitchOrganizationKey(), false);
            launchServerSelection();
        }
        if (!isFinishing()) {
            //Open the EULA web view if not accepted
            _eulaAccepted = Storage.getApplicationBoolean("Preference_EULAAccepted_01", false);
            if (!_eulaAccepted && !(MyChartManager.isSelfSubmittedApp())) {
                launchEula();
            } else if (!havePreferredList(false)) {
                launchServerSelection();
            } else if (GenericUtil.isLoggedIn() && !areLoggingOut() && (!_instanceStateRestored || _isGoingToHomeScreen)) {
                _isGoingToHomeScreen = true;
                launchSpringboard();
            } else {
                _isGoingToHomeScreen = false;
            }
        }
    }

    /**
     * When this screen will stay visible, per-server leftovers are dropped: the locale (except in
     * submitted-app builds), custom strings, branding and external files. areStayingHere(true)
     * also forces the preferred org ids to be re-read from storage first.
     */
    @Override
    protected void onStart() {
        if (areStayingHere(true)) {
            if (!MyChartManager.isEpicSubmittedApp()) {
                // Drop any language applied for a server.
                LocaleUtil.reset(getResources());
            }
            CustomStrings.removeAll();
            MyChartBrandingConfiguration.clear();
            DeviceUtil.deleteExternalFiles(this);
        }
        super.onStart();
    }

    /**
     * Swaps in the custom action bar layout and wires the switch-organizations button; the button
     * replaces the title in non-branded builds and in submitted-app builds running in phonebook
     * mode.
     */
    @Override
    protected void setupActionBar(IPETheme theme) {
        super.setupActionBar(theme);
        if (_actionBar == null) {
            return;
        }

        _actionBar.setCustomView(R.layout.wp_login_action_bar);

        //Remove the margins around the toolbar by getting the parent's custom view and altering the padding
        //This allows the SwitchOrganizationButton to become more or less centered.
        Toolbar parent =  (Toolbar)_actionBar.getCustomView().getParent();
        if (parent != null) {
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        //Save references to the custom action bar views.
        _actionBarTitleTextView = (TextView) _actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        _actionBarIconImageView = (ImageView) _actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);
        _switchOrganizationsButton = (Button) _actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button);
        setUpSwitchOrganizationButton();

        if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp()
                && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
            _switchOrganizationsButton.setVisibility(View.VISIBLE);
            _actionBarTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever title is set, the button keeps its fixed label; changeLoginColors calls this with
     * the page's brand name.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(_switchOrganizationsButton != null) {
            _switchOrganizationsButton.setText(R.string.wp_switch_organizations_button);
        }
    }

    /**
     * The button opens organization selection, which itself does nothing in a branded build
     * outside phonebook mode.
     */
    private void setUpSwitchOrganizationButton() {
        _switchOrganizationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchServerSelection();
            }
        });
        _switchOrganizationsButton.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
    }

    /**
     * changeLoginColors<br /><br />
     * Animates to the appropriate colors for the ActionBar
     * and root view background in each login screen.
     * The integer passed in is the current position in the pager.
     */
    private void changeLoginColors(int pos) {
        // An empty list leaves colors unchanged; otherwise pos must be a valid index into
        // _serverList.
        if(_serverList.isEmpty()) {
            return;
        }
        //Get the server colors
        WebServer currentServer = _serverList.get(pos);
        ServerColors serverColors = new ServerColors(this, currentServer);
        int actionBarColor = serverColors.getLoginActionBarTintColor();
        int bgColor = serverColors.getLoginBackgroundColor();
        UiUtil.setStatusBarColor(this, serverColors.getLoginStatusBarTintColor());
        // The status bar color above is applied even without an action bar, but the action bar and
        // page backgrounds only when one exists.
        if (_actionBar != null) {
            // The first call paints the colors directly and keeps the drawables; later calls
            // animate those same drawables to the new colors over 300 ms.
            if (_actionBarBackground == null) {
                _actionBarBackground = new ColorDrawable(actionBarColor);
                _loginBackground = new ColorDrawable(bgColor);
                _actionBar.setBackgroundDrawable(_actionBarBackground);
                _rootView.setBackground(_loginBackground);
            }
            else {
                _actionBarBackgroundAnimator = AnimationUtil.animateDrawable(_actionBarBackground,
                        _actionBarBackgroundAnimator, actionBarColor, ACTION_BAR_ANIMATION_DURATION_IN_MILLIS);
                _actionBarBackgroundAnimator.start();
                _loginBackgroundAnimator = AnimationUtil.animateDrawable(_loginBackground, _loginBackgroundAnimator,
                        bgColor, ACTION_BAR_ANIMATION_DURATION_IN_MILLIS);
                _loginBackgroundAnimator.start();
            }
        }
        setTitle(currentServer.getMyChartBrandName());
    }

    /**
     * The fingerprint prompt is dismissed whenever the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeFingerprintDialog();
    }

    /**
     * Order matters here: the session is cleared only if staying here, phonebook-mode changes
     * rebuild the list, a pending notification org is applied, and only after super.onResume is
     * the pager re-pinned and a cached token login tried.
     */
    @Override
    protected void onResume() {
        if (areStayingHere(false)) {
            Session.clear();
        }
        // Phonebook mode turned on since the last check: the first entry is swapped for the
        // branded item and the pages are redrawn.
        if(MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                && !_hasCustomPhonebook) {
            _hasCustomPhonebook = true;
            _switchOrganizationsButton.setVisibility(View.VISIBLE);
            _actionBarTitleTextView.setVisibility(View.GONE);
            if(_serverList.size() > 0) {
                _serverList.remove(0);
                _serverList.add(0, WebServer.createBrandedServerItem(this));
                displayData();
            }
        }
        // Phonebook mode turned off: the list collapses to the single branded item, which also
        // replaces the stored preferred list.
        if(MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                && _hasCustomPhonebook) {
            _hasCustomPhonebook = false;
            _switchOrganizationsButton.setVisibility(View.GONE);
            _actionBarTitleTextView.setVisibility(View.VISIBLE);
            _serverList.clear();
            _serverList.add(WebServer.createBrandedServerItem(this));
            PreLoginUtil.replacePreferred(_serverList);
            displayData();
        }
        
        // Before anything else, load the proper org if we came in through a rich notification link
        if (!StringUtil.isNullOrEmpty(CurrentNotification.getInstance().getOrgIdCachePreLogin())) {
            if (!jumpOrgForPushNotification()) {
                //Since orgid is passed incomplete. We need to first see if the org is already part of the server list
                loadOrgForPushNotification();
            }
        }

        super.onResume();
        // Re-applies the current page without animation, but only once the adapter has pages.
        if (_pager != null && _adapter != null && _adapter.getCount() > 0) {
            _pager.setCurrentItem(_pager.getCurrentItem(), false);
        }
        handleTokenLogin();
        // Token login runs only when handleTokenLogin, here or in an earlier displayData, cached
        // all three values and the org id matches a listed page; the cache is cleared right after,
        // so it fires once, and the username is passed as encrypted. In every other case the
        // external logout URL is cleared.
        if(!StringUtils.isNullOrWhiteSpace(_tokenLoginUsername) && !StringUtils.isNullOrWhiteSpace(_tokenLoginAuthToken) && !StringUtils.isNullOrWhiteSpace(_tokenLoginOrgId)
            && getOrgForOrgId(_tokenLoginOrgId) != null) {
            handleLoginAttemptWithOneTimeToken(getOrgForOrgId(_tokenLoginOrgId), _tokenLoginUsername, _tokenLoginAuthToken, true);
            _tokenLoginOrgId = null;
            _tokenLoginUsername = null;
            _tokenLoginAuthToken = null;
        }
        else {
            SamlSessionManager.clearExternalLogoutUrl();
        }
    }

    //If the org is already part of the serverlist (preferred list), just jump to the org page.
    private boolean jumpOrgForPushNotification() {
        // Uses the same parent-id matching as getPositionForOrg; on a match it records the index
        // and redraws, and a false result lets callers fall back to a phonebook lookup or the
        // current page.
        int orgPosition = getPositionForOrg(getFullOrgId());
        if(orgPosition >= 0) {
            sCurrentPosition = orgPosition;
            displayServers(sCurrentPosition);
            return true;
        }
        return false;
    }
    //Looks up the full org id from the phonebook; falls back to the cached id when it is not found.
    private String getFullOrgId() {
        // The phonebook search result is used when non-empty; otherwise the raw cached
        // notification id is returned unchanged.
        String webServerOrgId = PhoneBookService.searchLoginOrgId(CurrentNotification.getInstance().getOrgIdCachePreLogin());
        if(StringUtil.isNullOrEmpty(webServerOrgId)) {
            webServerOrgId = CurrentNotification.getInstance().getOrgIdCachePreLogin();
        }
        return webServerOrgId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN:
                handleLoginResult(resultCode, data);
                break;
            case REQUEST_PREFERENCES:
                if (MyChartManager.isBrandedApp()) {
                    supportInvalidateOptionsMenu();
                }
                break;
            case REQUEST_WEBSERVER:
                // The preferred list is re-read from storage; if none is saved after selection,
                // nothing remains to show and the activity closes.
                if (!havePreferredList(true)) {
                    finish();
                    return;
                }
                switch (resultCode) {
                    // OK and CANCELED are handled alike; didSelectServer ignores a null intent and
                    // otherwise takes the list it carries.
                    case Activity.RESULT_OK:
                    case Activity.RESULT_CANCELED:
                        didSelectServer(data);
                        break;
                }
                break;
            case REQUEST_EULA:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        //If the EULA was not accepted, we have to go here. If it was, the user 
                        //can choose to do whatever.
                        finish();
                        return;
                    // An accepted EULA is remembered for areStayingHere and leads straight into
                    // organization selection.
                    case Activity.RESULT_OK:
                        _eulaAccepted = true;
                        launchServerSelection();
                        break;
                }
                break;
            // Covers every request code not listed above, including the base class's own; the
            // activity finishes unless the result carries a non-empty preferred list.
            default:
                if (!serversAreAvailable(data)) {
                    finish();
                    return;
                }
        }
    }
    //endregion

    //region HandleLoginActivity Result methods

    private void handleLoginResult(int resultCode, Intent data) {
        // Three outcomes: OK tears down the dialogs, frees the login guard and goes home; the
        // continue code keeps the guard set so no second attempt can start; anything else frees
        // the guard and runs the failure handling.
        if (resultCode == Activity.RESULT_OK) {
            dismissDialog();
            closeFingerprintDialog();
            _isLoggingIn.set(false);
            handleLoginSuccessResult();
        } else if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
            // Login is still pending.
            _isLoggingIn.set(true);
        } else {
            dismissDialog();
            closeFingerprintDialog();
            _isLoggingIn.set(false);
            handleLoginFailureResult(data);
        }
    }

    /**
     * Marking the screen as going home first makes areStayingHere return false for any lifecycle
     * callbacks that run before it closes.
     */
    private void handleLoginSuccessResult() {
        _isGoingToHomeScreen = true;
        //Hide the keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        //To Home-Screen.
        launchSpringboard();
    }

    /**
     * Clearing the task leaves no login screen beneath the home screen; finish ends this instance
     * as well.
     */
    private void launchSpringboard() {
        Intent intent = MyChartManager.getMainActivityIntentInternal(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Assumes a non-empty list; afterTextChanged uses it to key the typed username.
     */
    private String getCurrentOrgId() {
        WebServer server = _serverList.get(getCurrentPosition());
        return server.getOrgId();
    }

    /**
     * Restores the locale and focus after a failed login, applies per-reason clean-up, then shows
     * the matching alert; only the max-attempts case skips the alert and opens the password-reset
     * flow instead.
     */
    private void handleLoginFailureResult(Intent data) {
        // Revert back to our previous language if using secondary language.
        if (!MyChartManager.isEpicSubmittedApp()) {
            LocaleUtil.reset(getResources());
        }

        // Give the password field focus again.
        if (_passwordView != null) {
            _passwordView.requestFocus();
        }
        AuthenticationService.LoginResult failureReason = AuthenticationService.getLoginResult(data);

        // Reasons not listed below get no extra clean-up and go straight to the alert.
        switch (failureReason) {
            case PasswordExpired:
                WebServer server = _serverList.get(getCurrentPosition());

                //It is possible that biometrics is still registered from before password change
                ThisDevice.removePasscodeLoginMethod(getContext(), server.getOrgId());
                ThisDevice.removeFingerprintLoginMethod(getContext(), server.getOrgId());

                if (_loginViewHandler != null && _loginViewHolder != null) {
                    _loginViewHandler.updateSecondaryLoginViews(_loginViewHolder, server);
                }
                break;
            case SecondaryLoginPasswordExpired:
                //Switch back to password entry
                if (_loginViewHandler != null && _loginViewHolder != null) {
                    _loginViewHandler.switchLoginType(_loginViewHolder, LoginViewHandler.LoginViewType.PASSWORD);
                }
                break;
            case SecondaryLoginPasswordChanged:
            case SecondaryLoginUnknownError:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginDeviceNotFound:
            case SecondaryLoginInvalidAuthToken:
                handleSecondaryLoginFailureResult();
                break;
            case MaxAttemptsExceededCanResetPassword:
                this.launchAccountManagementFeature(AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded);
                return;
        }
        showLoginFailureAlert(failureReason);
    }

    /**
     * Title and message come from the failure type; two cases change the buttons: a plain Failed
     * result on a server with a password-recovery URL gets Try again plus reset-password, and
     * AppVersionTooLow gets an update button that opens the store plus Cancel. Orientation, locked
     * when the attempt began, is unlocked when there is no message or when either button is
     * pressed.
     */
    private void showLoginFailureAlert(AuthenticationService.LoginResult failureType) {
        WebServer server = _serverList.get(getCurrentPosition());
        String title = failureType.getErrorTitle(this);
        String message = failureType.getErrorMessage(this);
        String positiveButtonText = getString(R.string.wp_generic_ok);
        // An empty negative label means no negative button is added below.
        String negativeButtonText = "";

        if (failureType == AuthenticationService.LoginResult.Failed && !StringUtils.isNullOrWhiteSpace(server.getPasswordRecoveryURL())) {
            // The error message for invalid credentials (with both username and password fields visible) is a composite of two user-authored strings.
            message = getString(R.string.wp_alert_message_wrong_password_canresetpassword, server.getLoginIdLabel(this), server.getLoginPasswordLabel(this));
            positiveButtonText = getString(R.string.wp_login_alert_tryagain);
            negativeButtonText = getString(R.string.wp_alert_option_reset_password_on_invalid_credentials, server.getLoginPasswordLabel(this));
        } else if (failureType == AuthenticationService.LoginResult.AppVersionTooLow) {
            positiveButtonText = getString(R.string.wp_login_updateinappstore);
            negativeButtonText = getString(R.string.wp_generic_button_title_cancel);
        }
        
        if (StringUtils.isNullOrWhiteSpace(message)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            return;
        }

        AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(this, server, title, message, false);

        if (!StringUtils.isNullOrWhiteSpace(positiveButtonText)) {
            dialog.addPositiveButton(positiveButtonText, (dialog1, which) -> {
                if (failureType == AuthenticationService.LoginResult.AppVersionTooLow) {
                    GenericUtil.launchPlaystoreToUpdateApp(this);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            });
        }

        if (!StringUtils.isNullOrWhiteSpace(negativeButtonText)) {
            dialog.addNegativeButton(negativeButtonText, (dialog12, which) -> {
                if (failureType == AuthenticationService.LoginResult.Failed) {
                    this.launchAccountManagementFeature(AccountManagementWebViewActivity.AcctManagementType.ResetPassword);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            });
        }
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The intent builder may return null, in which case nothing starts.
     */
    private void launchAccountManagementFeature(AccountManagementWebViewActivity.AcctManagementType featureType) {
        Intent intent = AccountManagementWebViewActivity.makeAccountManagementIntent(this, _serverList.get(getCurrentPosition()), featureType);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Re-reads which secondary methods this page's server still offers, using the handler and
     * holder stored by the last secondary-token login.
     */
    private void handleSecondaryLoginFailureResult() {
        WebServer server = _serverList.get(getCurrentPosition());
        _loginViewHandler.updateSecondaryLoginViews(_loginViewHolder, server);
    }
    //endregion
    
    //region Lifecycle methods
    @Override
    protected void doLoad() {
        // Loading is skipped while finishing or once committed to the home screen.
        if (!isFinishing()) {
            if (!_isGoingToHomeScreen) {
                getServers();
            }
        }
    }
    
    /**
     * Lets the adapter rebuild the current page's views after a configuration change such as
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _adapter.updateViews(getCurrentPosition());
    }
    
    /**
     * Saves the flags, usernames and server list so a recreated instance can skip the phonebook
     * reload and keep typed usernames.
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        outState.putBoolean(STATE_AREGOINGTOSPRINGBOARD, _isGoingToHomeScreen);
        outState.putSerializable(STATE_USERNAME, _usernameMap);
        outState.putParcelableArrayList(STATE_SERVERLIST, _serverList);
        outState.putBoolean(STATE_SKIPKEYPAD, _skipKeypad);
    }

    /**
     * No object is carried across configuration changes; all state goes through the Bundle.
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    /**
     * Restored values are merged into the existing final collections rather than replacing them,
     * and _instanceStateRestored lets onCreate tell a restored start from a fresh one.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _isGoingToHomeScreen = savedInstanceState.getBoolean(STATE_AREGOINGTOSPRINGBOARD);
        Map<String, String> tempMap = (Map<String, String>)savedInstanceState.getSerializable(STATE_USERNAME);
        if (tempMap != null) {
            _usernameMap.putAll(tempMap);
        }
        List<WebServer> webServerList = savedInstanceState.getParcelableArrayList(STATE_SERVERLIST);
        if (webServerList != null) {
            _serverList.clear();
            _serverList.addAll(webServerList);
        }
        _skipKeypad = savedInstanceState.getBoolean(STATE_SKIPKEYPAD);
        _instanceStateRestored = true;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object objectToUnpack) {
        return false;
    }

    /**
     * Supplies REQUEST_PREFERENCES as the preferences request code; onActivityResult refreshes the
     * menu for it in branded builds.
     */
    @Override
    protected int preferencesRequestCode() {
        return REQUEST_PREFERENCES;
    }

    /**
     * Binds the pager and indicator views. Clearing listeners first keeps this activity from being
     * registered twice as the page listener, and an offscreen limit of 2 keeps two pages on each
     * side of the current one alive. The global layout listener feeds keyboard detection in
     * onGlobalLayout.
     */
    @Override
    protected void setupBasicLayout() {
        _pager = (LockingViewPager)findViewById(R.id.Login_Pager);
        _pager.clearOnPageChangeListeners();
        _pager.addOnPageChangeListener(this);
        _pager.setOffscreenPageLimit(2);
        _indicatorContainer = (ViewGroup)findViewById(R.id.Login_IndicatorContainer);
        _onboardingView = findViewById(R.id.Switch_Organizations_Onboarding);
        _rightArrow = findViewById(R.id.Login_RightArrow);
        _leftArrow = findViewById(R.id.Login_LeftArrow);
        _adapter = new LoginAdapter(this, _serverList);
        _rootView = findViewById(R.id.Login_FrameParent);
        _rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Disables the current page's text fields, then shows the switch-organizations overlay
     * anchored to the button and the action bar.
     */
    public void showOnboarding() {
        enableTextFields(false);
        SwitchOrganizationOnboardingView.loadAndShowSwitchOrganizationsOnboardingView(
                getContext(),
                this,
                _switchOrganizationsButton,
                _actionBar);
    }

    public void enableTextFields(boolean enabled) {
        _adapter.enableTextFields(getCurrentPosition(), enabled);
    }

    /**
     * False hides the pager and all its children from accessibility services; true lets the system
     * decide again.
     */
    public void setAccessibilityFocus(boolean val) {
        _adapter.setAccessibilityFocus(getCurrentPosition(), val);
        if (val) {
            _pager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            _pager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Takes effect the next time onPrepareOptionsMenu runs.
     */
    public void setMenuVisibility(boolean setMenu) {
        _setMenu = setMenu;
    }

    /**
     * Chooses which page to show, in priority order: an empty list sends the user to organization
     * selection and forgets PrefOrgId; a cached token-login org comes next; with no deep-link org,
     * a push-notification org or else the current page; a deep-link org jumps to its page or is
     * looked up in the phonebook. _dataDisplayed is set even while that lookup is pending.
     */
    @Override
    protected void displayData() {
        if (areStayingHere(false)) {
            if (_serverList.size() == 0) {
                launchServerSelection();
                // clear prefOrgId
                Storage.setApplicationString("PrefOrgId", "");
            } else {
                // Runs first so a token-login deep link can pick the page before the other sources
                // are checked.
                handleTokenLogin();
                if (!StringUtils.isNullOrWhiteSpace(_tokenLoginOrgId) && (getPositionForOrg(_tokenLoginOrgId) >= 0)) {
                    sCurrentPosition = getPositionForOrg(_tokenLoginOrgId);
                    displayServers(sCurrentPosition);
                } else if (StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getOrgId())) {
                    if ((!StringUtil.isNullOrEmpty(CurrentNotification.getInstance().getOrgIdCachePreLogin()))) {   
                        if (!jumpOrgForPushNotification()) {
                            //If the org from a rich notification is not part of preferred list, just go to the login page pager at the current page
                            displayServers(getCurrentPosition());
                        }
                    } else {
                        displayServers(getCurrentPosition());
                    }
                } else {
                    int orgPosition = getPositionForOrg(DeepLinkDataHolder.getInstance().getOrgId());
                    if (orgPosition >= 0) {
                        sCurrentPosition = orgPosition;
                        displayServers(sCurrentPosition);
                    } else {
                        //The deep linked org is not part of the server list yet, so look it up
                        loadOrgForPushNotification();
                    }
                }
                _dataDisplayed = true;
            }
        }
    }

    /**
     * Fetches the phonebook and, if it holds the org with the full id, appends it to the pager and
     * to the stored preferred list and shows it as the last page. If the org is absent the first
     * page is shown, and on a phonebook failure the current one.
     */
    private void loadOrgForPushNotification() {
        if (StringUtil.isNullOrEmpty(CurrentNotification.getInstance().getOrgIdCachePreLogin())) {
            return;
        }
        final String orgID = getFullOrgId();
        PhoneBookService.getPhonebook(this, new PhoneBookService.IGetPhonebookCallback() {
            @Override
            public void onGetPhonebook(ObjectList<WebServer> servers) {
                for (WebServer server : servers.getObjectList()) {
                    if (server.getOrgId().equals(orgID)) {
                        //It's already part of the list so do nothing.
                        if (_serverList.contains(server)) {
                          return;
                        }
                        _serverList.add(server);
                        //Add it to the preferred list
                        PreLoginUtil.addWebServerToPreferred(server.getOrgId());
                        _orgIds = PreLoginUtil.getPreferredOrgIds(LoginActivity.this);   
                        // Example: with two pages the new org lands at index 2 and becomes the
                        // shown page.
                        sCurrentPosition = _serverList.size() - 1;
                        displayServers(sCurrentPosition);
                        return;
                    }
                }
                //If the org is still not found, make no other attempt and jump to the 0 page of login page pager
                if (_serverList.size() > 0) {
                    sCurrentPosition = 0;
                    displayServers(sCurrentPosition);
                }
            }

            @Override
            public void onFailPhonebook(CallInformation callInformation) {
                // Change display data
                if (_serverList.size() > 0) {
                    displayServers(getCurrentPosition());
                }
            }
        });
    }

    /**
     * index must be valid in _serverList. Clears the cached notification org id so a later
     * onResume does not jump again, rebuilds the dot indicators, reattaches the adapter, stores
     * the org as PrefOrgId and updates arrows and colors.
     */
    private void displayServers(int index) {
        CurrentNotification.getInstance().clearOrgIdCachePreLogin();
        _indicatorContainer.removeAllViews();
        if (_serverList.size() > 1) {
            _indicatorContainer.setVisibility(View.VISIBLE);
            // The cast binds to density before doubling, so a density of 2.75 becomes 2 and the
            // padding 4 px, while 3.0 gives 6 px.
            int padding = (int)getResources().getDisplayMetrics().density * 2;
            for (int i = 0; i < _serverList.size(); ++i) {
                ImageView indicator = new ImageView(LoginActivity.this);
                if (i == index) {
                    indicator.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    indicator.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
                indicator.setPadding(padding, padding, padding, padding);
                _indicatorContainer.addView(indicator);
            }
        } else {
            _indicatorContainer.setVisibility(View.GONE);
        }
        _pager.setAdapter(_adapter);

        _pager.setCurrentItem(index, false);
        Storage.setApplicationString("PrefOrgId", _serverList.get(index).getOrgId());
        arrowVisibilityInPosition(index, false);
        changeLoginColors(index);
    }

    /**
     * A pending push notification id arms fingerprint login and reports the data as not displayed,
     * whatever _dataDisplayed holds.
     */
    @Override
    protected boolean isDataDisplayed() {
       if (!(StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getPushNotificationId()))) {
           setShouldStartLoginWithFingerprint(true);
           return false;
       } else {
           return _dataDisplayed;
       }
    }

    /**
     * Set by setStartLoginWithFingerprint after a single-server launch or by isDataDisplayed when
     * a push notification id is pending.
     */
    protected boolean shouldStartLoginWithFingerprint() {
        return _startLoginWithFingerprint;
    }

    protected void setShouldStartLoginWithFingerprint(boolean startLoginWithFingerprint) {
        this._startLoginWithFingerprint = startLoginWithFingerprint;
    }

    protected boolean shouldSkipKeypad() {
            return _skipKeypad;
        }
    protected void setShouldSkipKeypad(boolean skipKeypad) {
        this._skipKeypad = skipKeypad;
    }
    
    /**
     * Ready only with at least one server and no pending list change; a changed list makes
     * getServers reload.
     */
    @Override
    protected boolean isDataReady() {
        return _serverList.size() > 0 && !sDidChangeList;
    }

    /**
     * Adds a home item while the current page's web view is away from its start and hides the
     * switch button meanwhile; otherwise the button returns unless the onboarding overlay is
     * showing. The findItem check keeps the home item from being inflated twice.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if ((menu.findItem(R.id.wp_webview_home) == null) && isWebViewNotHome()) {
            inflater.inflate(R.menu.wp_web_view_home, menu);
            // No need show this while Webview is not at home
            _switchOrganizationsButton.setVisibility(View.GONE);
        } else {
            if (_onboardingView != null) {
                if (!(_onboardingView.getVisibility() == View.VISIBLE)) {
                    reShowSwitchOrgButton();
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item sends the current page's web view back to its start and shows the switch
     * button again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_webview_home) {
            _adapter.backToHome(getCurrentPosition());
            reShowSwitchOrgButton();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same visibility rule as in setupActionBar: non-branded builds, or submitted-app builds in
     * phonebook mode.
     */
    private void reShowSwitchOrgButton() {
        if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp()
                && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK)) {
            _switchOrganizationsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both items follow _setMenu; items missing from the menu are skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.Menu_Preferences) != null) {
            menu.findItem(R.id.Menu_Preferences).setVisible(_setMenu);
        }
        if (menu.findItem(R.id.wp_webview_home) != null) {
            menu.findItem(R.id.wp_webview_home).setVisible(_setMenu);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    //endregion

    private boolean areStayingHere(boolean isPreLoadChecker) {
        // True only when every check passes: not finishing, a non-empty preferred list, not
        // heading home, EULA accepted or self-submitted app, and no login in flight. With
        // isPreLoadChecker true the preferred ids are re-read from storage first.
        if (isFinishing()) {
            return false;
        }
        if (!havePreferredList(isPreLoadChecker)) {
            return false;
        }
        if (_isGoingToHomeScreen) {
            return false;
        }
        if (!(_eulaAccepted || MyChartManager.isSelfSubmittedApp())) {
            return false;
        }
        if (_isLoggingIn.get()) {
            return false;
        }
        return true;
    }

    /**
     * setServerUrl<br /><br />
     * Sets the server URL for authenticating login credentials via MyChartManager.
     *
     * @param currentServer the current server in the queue of servers.
     */
    private void setServerUrl(WebServer currentServer) {
        // Each login method calls this first, so the app-wide server URL points at the page's
        // server before authentication.
        String currentServerUrl = currentServer.getUrl();
        MyChartManager.setServerUrl(currentServerUrl);
    }

    /**
     * Fills _serverList from one of four sources: a branded build outside phonebook mode uses only
     * its branded item; a changed list reloads the stored ids through the phonebook, or finishes
     * if none remain; an empty list takes the launch intent's servers, falling back to the
     * phonebook; an existing list is redisplayed as it is.
     */
    private void getServers() {
        _dataDisplayed = false;
        if (MyChartManager.isBrandedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            sDidChangeList = false;
            supportInvalidateOptionsMenu();
            _serverList.clear();
            _serverList.add(WebServer.createBrandedServerItem(this));
            PreLoginUtil.replacePreferred(_serverList);
            displayData();
            return;
        }
        
        if (sDidChangeList) {
            sDidChangeList = false;
            if (!StringUtils.isNullOrWhiteSpace(_orgIds)) {
                //If the list changed then we need to hit the server again.
                loadPreferredOrgs(GenericUtil.parseDelimited(_orgIds, '^'));
            } else {
                //No preferred orgs are left, so finish instead of opening an empty login pager.
                finish();
            }
        } else if (_serverList.size() == 0) {
            //If the list did not change then we copy the user's current prefs since they could be
            //different than what's on disk.
            List<WebServer> webServerList = getIntent().getParcelableArrayListExtra(PREFERRED_ORGS);

            // In a submitted-app build in phonebook mode the branded item is put in front of the
            // intent's list.
            if (webServerList != null && MyChartManager.isEpicSubmittedApp()
                    && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                webServerList.add(0, WebServer.createBrandedServerItem(this));
            }

            if (webServerList == null || webServerList.isEmpty()) {
                if (!StringUtils.isNullOrWhiteSpace(_orgIds)) {
                    List<String> orgIds = GenericUtil.parseDelimited(_orgIds, '^');
                    if (!orgIds.isEmpty()) {
                        loadPreferredOrgs(orgIds);
                    }
                }
            } else {
                // Fingerprint auto-start is decided only when exactly one server is passed in.
                if (webServerList.size() == 1) {
                    setStartLoginWithFingerprint(webServerList.get(0));
                }
                _serverList.addAll(webServerList);

                // The intent's index wins; otherwise the static index is kept, with a negative
                // value reset to 0. Example: extra 2 opens page 2; no extra with sCurrentPosition
                // at -1 opens page 0.
                int orgPos = getIntent().getIntExtra(SELECTED_ORG, -1);
                if (orgPos >= 0) {
                    sCurrentPosition = orgPos;
                } else if (sCurrentPosition < 0) {
                    sCurrentPosition = 0;
                }

                int currentPosition = getCurrentPosition();
                // A username passed in the intent is seeded into _usernameMap for the selected
                // page.
                String rememberedUsername = getIntent().getStringExtra(USERNAME);
                if (!StringUtils.isNullOrWhiteSpace(rememberedUsername)) {
                    _usernameMap.put(_serverList.get(currentPosition).getOrgId(), rememberedUsername);
                }
                displayData();
            }
        } else {
            displayData();
        }
    }
    
    /**
     * Rebuilds _serverList from the phonebook in the order of orgIds. Each phonebook server goes
     * to its id's slot in prefSort, so ids missing from the phonebook leave null slots that are
     * skipped, and a repeated id keeps the later server. Example: ids [A, B, C] with a phonebook
     * holding C and A give pages A, C.
     */
    private void loadPreferredOrgs(final List<String> orgIds) {
        PhoneBookService.getPhonebook(this, new PhoneBookService.IGetPhonebookCallback() {
            @Override
            public void onGetPhonebook(ObjectList<WebServer> servers) {
                _serverList.clear();
                WebServer[] prefSort = new WebServer[orgIds.size()];
                for (WebServer server : servers.getObjectList()) {
                    int index = orgIds.indexOf(server.getOrgId());
                    if (index >= 0) {
                        prefSort[index] = server;
                    }
                }

                // A branded item (submitted-app builds) or a generic custom-server item
                // (non-branded builds in custom web-server mode) goes in front of the preferred
                // orgs.
                if (MyChartManager.isEpicSubmittedApp()) {
                    _serverList.add(WebServer.createBrandedServerItem(LoginActivity.this));
                } else if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                    _serverList.add(WebServer.createCustomServerItem(LoginActivity.this, "Custom Server", "Username", "Password"));
                }
                
                for (WebServer server : prefSort) {
                    if (server != null) {
                        _serverList.add(server);
                    }
                }
                displayData();
            }

            @Override
            public void onFailPhonebook(CallInformation callInformation) {
                phoneBookServiceDidFail(callInformation);
            }
        });
    }

    /**
     * True only for a non-null result carrying a non-empty PREFERRED_ORGS list.
     */
    private boolean serversAreAvailable(Intent data) {
        if (data == null) {
            return false;
        }

        List<WebServer> preferred = data.getParcelableArrayListExtra(PREFERRED_ORGS);
        return preferred != null && preferred.size() > 0;
    }

    /**
     * The stored ids are re-read when forced or when the cached string is blank; the result is
     * whether any text remains.
     */
    private boolean havePreferredList(boolean isPreLoadChecker) {
        //Force refresh preferred org IDs
        if (isPreLoadChecker || StringUtils.isNullOrWhiteSpace(_orgIds)) {
            _orgIds = PreLoginUtil.getPreferredOrgIds(this);
        }
        return _orgIds.length() > 0;
    }

    /**
     * Only non-branded builds or phonebook mode can switch organizations; elsewhere the call does
     * nothing.
     */
    public void launchServerSelection() {
        if (!MyChartManager.isBrandedApp()
                || WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            Intent serverSelectionIntent = new Intent(this, PreferredProvidersActivity.class);
            _instanceStateRestored = false;
            startActivityForResult(serverSelectionIntent, REQUEST_WEBSERVER);
        }
    }

    /**
     * The fields are rewritten before validation, so the password is cleared even when the attempt
     * is rejected for an empty field, and the server URL is set regardless. Empty-field alerts
     * come before the busy check, so they show even while a login is in flight. Once the guard is
     * claimed, orientation stays locked until the result is handled.
     */
    public void handleLoginAttempt(WebServer server, TextView username, TextView password) {
        // Save what's returned.
        String usernameString = username.getText().toString().trim();
        String passwordString = password.getText().toString();
        setServerUrl(server);

        // Show the trimmed username and clear the password field.
        username.setText(usernameString);
        password.setText("");

        // Alert if Username is empty.
        if (StringUtil.isNullOrEmpty(usernameString)) {
            displayOkAlert(R.string.wp_login_emptyfield, 0, false, server.getLoginIdLabel(this));
            return;
        }

        // Alert if Password is empty.
        if (StringUtil.isNullOrEmpty(passwordString)) {
            displayOkAlert(R.string.wp_login_emptyfield, 0, false, server.getLoginPasswordLabel(this));
            return;
        }

        // The password view is kept only for the attempt that actually starts.
        if (_isLoggingIn.getAndSet(true)) {
            return;
        }
        
        _passwordView = password;

        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Display loading dialog.
        showDialog(getString(R.string.wp_loadingdialog_login));

        AuthenticationService.login(this, usernameString, passwordString, server, REQUEST_LOGIN);
    }

    /**
     * With no token, the user is told passcode or fingerprint failed, both secondary methods are
     * removed for this org and the page falls back to its remaining options; no login is tried and
     * the guard is left alone.
     */
    public void handleLoginAttemptWithSecondaryLoginToken(WebServer server, String username, SecondaryLoginMethod loginMethod, String secondaryLoginToken, LoginViewHandler loginViewHandler, LoginViewHandler.ViewHolder viewHolder) {
        // If the secondary token could not be retrieved -- we still need to revert user back to username/password entry.
        if (StringUtil.isNullOrEmpty(secondaryLoginToken)) {
            String title = (loginMethod == SecondaryLoginMethod.PASSCODE) ? getString(R.string.wp_login_alert_passcode_error): getString(R.string.wp_login_alert_fingerprint_error);
            DialogUtil.showOkDialog(this, title);
           
            //Remove the secondary login for this org, if one exists
            ThisDevice.removePasscodeLoginMethod(getContext(), server.getOrgId()); 
            ThisDevice.removeFingerprintLoginMethod(getContext(), server.getOrgId());
            if (loginViewHandler != null) {
                loginViewHandler.updateSecondaryLoginViews(viewHolder, server);
            }
            return;
        }
        
        setServerUrl(server);
        if (_isLoggingIn.getAndSet(true)) {
            return;
        }
        // Kept so handleLoginFailureResult can update or switch this page's views.
        _loginViewHandler = loginViewHandler;
        _loginViewHolder = viewHolder;
        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Display loading dialog.
        showDialog(getString(R.string.wp_loadingdialog_login));

        AuthenticationService.loginWithSecondaryToken(this, username, secondaryLoginToken, server, loginMethod, REQUEST_LOGIN);
    }

    /**
     * Used by the token-login path in onResume; unlike handleLoginAttempt it skips field
     * validation and only needs the guard to be free.
     */
    public void handleLoginAttemptWithOneTimeToken(WebServer server, String username, String oneTimeToken, boolean usernameEncrypted){
        setServerUrl(server);

        if (_isLoggingIn.getAndSet(true)) {
            return;
        }

        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Display loading dialog.
        showDialog(getString(R.string.wp_loadingdialog_login));

        AuthenticationService.loginWithOneTimeToken(this, username, oneTimeToken, server, REQUEST_LOGIN, usernameEncrypted);
    }
    
    /**
     * Lookup order: the in-memory map, then the server's stored username when its remember setting
     * is on, caching it in the map; with the setting off the stored username is deleted and an
     * empty string returned.
     */
    public String getSavedUsername(WebServer currentServer) {
        String returnString = "";
        if (_usernameMap.containsKey(currentServer.getOrgId())) {
            returnString = _usernameMap.get(currentServer.getOrgId());
        } else {
            if (currentServer.getRememberUsernameSetting()) {
                returnString = currentServer.getSavedUsername();
                _usernameMap.put(currentServer.getOrgId(), returnString);
            } else {
                // Remembered username preference isn't set, so delete the username (if any).
                currentServer.deleteSavedUsername();
            }
        }
        return returnString;
    }

    /**
     * The EULA result arrives in onActivityResult: cancel finishes this activity, OK opens
     * organization selection.
     */
    private void launchEula() {
        startActivityForResult(new Intent(this, EulaActivity.class), REQUEST_EULA);
    }

    /**
     * Replaces _serverList with the returned list, or empties it if the extra is missing. The
     * index comes from SELECTED_ORG, defaulting to 0 and clamped to at least 0. Redisplay happens
     * only when isDataDisplayed reports true, and that check can arm fingerprint login as a side
     * effect.
     */
    private void didSelectServer(Intent data) {
        if (data == null) {
            return;
        }

        List<WebServer> prefs = data.getParcelableArrayListExtra(PREFERRED_ORGS);

        _serverList.clear();
        if (prefs != null) {
            _serverList.addAll(prefs);
        }
        
        // In submitted-app phonebook mode the first returned entry is swapped for the branded
        // item.
        if (MyChartManager.isEpicSubmittedApp()
                && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            if(_serverList.size() > 0) {
                _serverList.remove(0);
                _serverList.add(0, WebServer.createBrandedServerItem(this));
            }
        }
        sCurrentPosition = data.getIntExtra(SELECTED_ORG, 0);
        if (sCurrentPosition < 0) {
            sCurrentPosition = 0;
        }
        if (isDataDisplayed()) {
            displayData();
            _adapter.notifyDataSetChanged();
        }
        sDidChangeList = false;
    }

    /**
     * Example with three servers: position 0 hides the left arrow and shows the right, position 2
     * the reverse, and with one server both hide. isLocked hides both regardless of position.
     */
    private void arrowVisibilityInPosition(int position, boolean isLocked) {
        if (isLocked || position == 0) {
            AnimationUtil.doFadeOut(LoginActivity.this, _leftArrow, -1L);
        } else {
            AnimationUtil.doFadeIn(LoginActivity.this, _leftArrow, -1L);
        }

        if (isLocked || (position >= _serverList.size() - 1)) {
            AnimationUtil.doFadeOut(LoginActivity.this, _rightArrow, -1L);
        } else {
            AnimationUtil.doFadeIn(LoginActivity.this, _rightArrow, -1L);
        }
    }

    /**
     * Clamps the static index down to the last page and stores the clamped value; example: three
     * servers and index 5 give 2. With an empty list the stored index comes back unchanged.
     */
    public int getCurrentPosition() {
        if (_serverList.size() > 0 && sCurrentPosition >= _serverList.size()) {
            sCurrentPosition = _serverList.size() - 1;
        }
        return sCurrentPosition;
    }
    
    /**
     * getPositionForOrg<br /><br />
     * We need to get the login page for a given orgID. Take into account
     * that plus IDs will check against the parent log in page as well.
     *
     * @param orgId : The org ID to check against for all the pages. If ID matches -- show the page.
     * @return      : Returns the proper index to move the adapter to, -1 if not found.
     */
    private int getPositionForOrg(String orgId) {
        // Example: orgId 123 matches a page whose id is 123 or 123-4 but not 1234; the first match
        // in list order wins.
        for (int i = 0; i < _serverList.size(); i++) {
            //Here we need to match on the parent for the plus org ids.
            boolean match =  _serverList.get(i).getOrgId().equals(orgId) ||
                    _serverList.get(i).getOrgId().startsWith(orgId + "-");
            //If found, return the index we found the org to be at.
            if (match){
                return i;
            }
        }

        return -1;
    }

    /**
     * Same matching rule as getPositionForOrg, returning the server itself, or null when none
     * matches.
     */
    private WebServer getOrgForOrgId(String orgId) {
        for (int i = 0; i < _serverList.size(); i++) {
            boolean match =  _serverList.get(i).getOrgId().equals(orgId) ||
                    _serverList.get(i).getOrgId().startsWith(orgId + "-");
            if (match){
                return _serverList.get(i);
            }
        }

        return null;
    }

    /**
     * Moves the pager one page based on which arrow's id was tapped; other ids are ignored.
     */
    public void onArrowClicked(View v) {
        int id = v.getId();
        if (id == R.id.Login_LeftArrow) {
            _pager.arrowScroll(View.FOCUS_LEFT);
        } else if (id == R.id.Login_RightArrow) {
            _pager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    //Return true if there is a webview and it's not home page
    private boolean isWebViewNotHome() {
        // False while the adapter does not exist yet.
        return (_adapter != null && _adapter.canGoBack(getCurrentPosition()));
    }

    /**
     * Fingerprint starts automatically only when secondary login is allowed for the server, the
     * device reports fingerprint available, fingerprint is enabled for the org and no passcode is
     * stored for it; otherwise the flag is cleared.
     */
    private void setStartLoginWithFingerprint(WebServer server) {
        if (!server.isSecondaryLoginDisabled()
                && DeviceUtil.isFingerprintAvailable(this)
                && ThisDevice.readFingerprintEnabled(server.getOrgId())
                && !ThisDevice.isPasscodeStored(server.getOrgId())) {
            _startLoginWithFingerprint = true;
        } else {
            _startLoginWithFingerprint = false;
        }
    }
    
    /**
     * Secondary login types with integer codes; toSecondaryLoginMethod maps a code back, e.g. 2
     * gives FINGERPRINT and an unknown code such as 7 gives UNKNOWN.
     */
    public enum SecondaryLoginMethod {
        UNKNOWN(0),
        PASSCODE(1),
        FINGERPRINT(2);
        
        private int _value;
        
        SecondaryLoginMethod(int value) {
            this._value = value;
        }
        
        int getIntValue() {
            return this._value;
        }
        
        public static SecondaryLoginMethod toSecondaryLoginMethod(int value) {
            for (SecondaryLoginMethod loginMethod : SecondaryLoginMethod.values()) {
                if (loginMethod.getIntValue() == value) {
                    return loginMethod;
                }
            }
            
            return UNKNOWN;
        }
    }

    /**
     * Only dismisses; the field still refers to the fragment afterwards.
     */
    public void closeFingerprintDialog() {
        if (_fingerprintDialogFragment != null) {
            _fingerprintDialogFragment.dismiss();
        }
    }

    public FingerprintDialogFragment getFingerprintDialogFragment() {
        return _fingerprintDialogFragment;
    }

    public void setFingerprintDialogFragment(FingerprintDialogFragment fingerprintDialogFragment) {
        this._fingerprintDialogFragment = fingerprintDialogFragment;
    }

    //region ViewPager

    @Override
    public void onPageSelected(int position) {
        // The check skips work when the position already matches, as when a caller set
        // sCurrentPosition before displayServers. Otherwise the old page's password is scrubbed
        // before the index moves, then the dots, PrefOrgId, page layout, remember checkbox and
        // colors follow the new page; custom-login servers force a full adapter refresh.
        if (position != sCurrentPosition) {
            int oldPosition = getCurrentPosition();
            // Take away/scrub off the previous one's password.
            _adapter.scrubPassword(oldPosition);

            // Indicator children exist only with more than one server, hence the null checks.
            ImageView oldIndicator = (ImageView)_indicatorContainer.getChildAt(oldPosition);
            if (oldIndicator != null) {
                oldIndicator.setImageResource(R.drawable.wp_dot_indicator_empty);
            }

            sCurrentPosition = position;

            int newPosition = getCurrentPosition();

            ImageView newIndicator = (ImageView)_indicatorContainer.getChildAt(newPosition);
            if (newIndicator != null) {
                newIndicator.setImageResource(R.drawable.wp_dot_indicator_full);
            }

            WebServer currentServer = _serverList.get(newPosition);
            // Store our new settings.
            Storage.setApplicationString("PrefOrgId", currentServer.getOrgId());
            // Reconfigure the views on the screen.
            _adapter.updateLoginLayout(newPosition);
            _adapter.updateRememberUserCheckbox(newPosition, currentServer);
            _adapter.onKeyboardChange(true, newPosition);
            changeLoginColors(newPosition);
            if (currentServer.isCustomLogin(this)) {
                _adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Arrows hide while a swipe is dragging or settling and come back for the current page once
     * idle; with a single server this callback changes nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (_serverList.size() > 1) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    _leftArrow.setVisibility(View.INVISIBLE);
                    _rightArrow.setVisibility(View.INVISIBLE);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    arrowVisibilityInPosition(getCurrentPosition(), false);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    _leftArrow.setVisibility(View.INVISIBLE);
                    _rightArrow.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public Context getContext() {
        return this;
    }

   //endregion

    @Override
    public boolean shouldShowActionBar() {
        return true;
    }

    //region TextWatcher methods
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Saves the text under the current page's org id, so each org keeps its own username across
     * page switches; the remember-username checkbox shows only while the text is non-blank.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String forId = getCurrentOrgId();
        _usernameMap.put(forId, s.toString());
        _adapter.updateRememberUsernameCheckboxVisibility(getCurrentPosition(), !StringUtils.isNullOrWhiteSpace(s.toString()));
    }
    //endregion

    //region Listener methods
    @Override
    public void onGlobalLayout() {
        // Keyboard detection by height: when the root view is taller than this frame by more than
        // 100 pixels the keyboard counts as out. Example: root 2000 and frame 1200 differ by 800,
        // so the adapter hears the keyboard opened; _softKeyboardOut makes each change notify only
        // once.
        if (_serverList.size() > 0) {
            int heightDiff = _rootView.getRootView().getHeight() - _rootView.getHeight();
            //These are tied into this method taking in the Login current position only!
            if (heightDiff > 100 && !_softKeyboardOut) {
                _softKeyboardOut = true;
                _adapter.onKeyboardChange(true, getCurrentPosition());
            } else if ((heightDiff <= 100) && _softKeyboardOut) {
                _softKeyboardOut = false;
                _adapter.onKeyboardChange(false, getCurrentPosition());
            }
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The adapter gets the back press first for the current page; only when it returns false
        // does the activity handle it.
        if (!tryNavigateBack()) {
            super.onBackPressed();
        }
    }

    public boolean tryNavigateBack() {
        return _adapter.onBackPressed(getCurrentPosition());
    }

    /**
     * Pager swiping, arrows and dots are locked or unlocked only when the web view is visible on
     * screen; the menu is refreshed either way so the home item can appear or go.
     */
    public void didMakeChangeToWebView(WebView webView, boolean isLocked) {
        Rect rect = new Rect();
        if (webView.getGlobalVisibleRect(rect)) {
            _pager.setLocked(isLocked);
            arrowVisibilityInPosition(getCurrentPosition(), isLocked);
            if (!isLocked) {
                AnimationUtil.doFadeIn(this, _indicatorContainer, -1L);
            } else {
                AnimationUtil.doFadeOut(this, _indicatorContainer, -1L);
            }
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Held until a dialog answer arrives in yesClicked, noClicked or nothingClicked.
     */
    public void setOutUrl(String urlToLoad) {
        _outUrl = urlToLoad;
    }

    /**
     * Opens the stored URL, then clears it so a later confirmation cannot reopen it.
     */
    @Override
    public void yesClicked() {
        WebUtil.launchBrowser(this, _outUrl);
        _outUrl = "";
    }

    @Override
    public void noClicked() {
        _outUrl = "";
    }

    @Override
    public void nothingClicked() {
        _outUrl = "";
    }
    
    /**
     * A null web view or URL gives false; otherwise the current URL is checked case-insensitively
     * for the marker text.
     */
    public static boolean webviewIsLoggedIntoSAML(WebView webView) {
        if (webView == null || webView.getUrl() == null) {
            return false;
        }
        return webView.getUrl().toLowerCase().contains("samlloggedin");
    }

    //region Token Login Handler
    
    /**
     * handleTokenLogin<br /><br />
     * Attempts to identify if the current activity instance needs to perform an
     * token login attempt.  If so, the username, org id, and auth token are
     * cached for other login instances to identify and use.
     */
    private void handleTokenLogin() {
        //Retrieve the URL which most recently triggered LoginActivity; this is the active epic mychart url being processed.
        String epicUrl = DeepLinkDataHolder.getInstance().getEpicMyChartUrl();
        
        //If the URL is not what we expect - or is null - exit.
        if (StringUtils.isNullOrWhiteSpace(epicUrl)) {
            return;
        }
        
        //Parse out a URI object for manipulation
        Uri deeplinkUri = Uri.parse(epicUrl);
        if (deeplinkUri == null) {
            return;
        }
        
        //Retrieve the host path segment of the URI.
        String loginHost = deeplinkUri.getHost();
        
        //Validate that we have a host segment and it matches the expected token login hostname.
        if (StringUtil.isNullOrEmpty(loginHost)) {
            return;
        }
        if (!StringUtil.equalIgnoreCase(loginHost, LOGIN_TOKEN_KEY)) {
            return;
        }

        // Nullify the provided token login values, assume as default the user is logged in with SAML.
        String username = null;
        String authToken = null;
        String orgId = null;
        // SAML defaults to true, so a link without the federatedlogout parameter leaves the
        // external logout URL alone.
        boolean isLoggedInWithSAML = true;

        //Retrieve all query parameters.
        Set<String> urlQueries = deeplinkUri.getQueryParameterNames();

        //Iterate through each query parameter, looking for the known keys.
        for (String queryParameter : urlQueries) {
            //Username query parameter key.
            if (StringUtil.equalIgnoreCase(queryParameter, LOGIN_TOKEN_USERNAME_KEY)) {
                // Parameter names are matched ignoring case, while each value is fetched by the
                // exact name found in the link.
                username = Uri.decode(deeplinkUri.getQueryParameter(queryParameter));
                continue;
            }
            //Auth Token query parameter key.
            if (StringUtil.equalIgnoreCase(queryParameter, LOGIN_TOKEN_AUTH_TOKEN_KEY)) {
                authToken = Uri.decode(deeplinkUri.getQueryParameter(queryParameter));
                continue;
            }
            //Organization Identifier query parameter key.
            if (StringUtil.equalIgnoreCase(queryParameter, LOGIN_TOKEN_ORG_ID_KEY)) {
                orgId = Uri.decode(deeplinkUri.getQueryParameter(queryParameter));
                continue;
            }
            //Is Logged In (Federated Login) with SAML key.
            if (StringUtil.equalIgnoreCase(queryParameter, LOGIN_TOKEN_FEDERATED_LOGIN_KEY)) {
                // parseBoolean yields true only for "true" in any case, so a value such as "yes"
                // or "1" counts as false and clears the logout URL below.
                isLoggedInWithSAML = Boolean.parseBoolean(deeplinkUri.getQueryParameter(queryParameter));
            }
        }
        if (!isLoggedInWithSAML) {
            // This happens even when the other values turn out to be missing.
            SamlSessionManager.clearExternalLogoutUrl();
        }
        
        //Verify that we retrieved all of our keys successfully.
        if (StringUtils.isNullOrWhiteSpace(username)
                || StringUtils.isNullOrWhiteSpace(authToken)
                || StringUtils.isNullOrWhiteSpace(orgId)) {
            //If we did not retrieve all values, do not proceed.
            return;
        }
        
        //If we did retrieve all the values, cache them locally.
        _tokenLoginUsername = username;
        _tokenLoginAuthToken = authToken;
        // The cached values last until onResume uses them; a link missing any value returns above,
        // so it stays in the deep-link holder and is parsed again on the next call.
        _tokenLoginOrgId = orgId;
        //Once cached, clear the external deep link cache.
        DeepLinkDataHolder.getInstance().clearDeepLinkInfo();
    }
    
    //endregion
}
