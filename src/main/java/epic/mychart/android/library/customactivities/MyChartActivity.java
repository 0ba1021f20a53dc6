package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.custominterfaces.IMyChartFragmentHost;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.dialogs.ProgressDialogBuilder;
import epic.mychart.android.library.fragments.CustomDialogFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.PhoneBookService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.Constants;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParserException;

/**
 * All activities should directly or indirectly extend this.
 */
public abstract class MyChartActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, IMyChartFragmentHost {
    private boolean _basicLayoutSetUp;
    private final AtomicBoolean _dialogShown = new AtomicBoolean();
    private SharedPreferences _prefs = null;
    private final AtomicBoolean _resumed = new AtomicBoolean(false);
    private CustomDialogFragment _progressDialog;
    protected ActionBar _actionBar;
    protected TextView _actionBarTitleTextView;
    protected ImageView _actionBarIconImageView;
    private PermissionUtil.IActivityRequestPermissionListener _requestPermissionListener;


    /**
     * Override this and call this overridden method to perform all the work of setting up the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _prefs = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Initialize the login org ids
        PhoneBookService.initLoginOrgIds();

        // Apply the branded theme to the action bar
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // setupActionBar and setupStatusBar dereference the theme without a null check, so a
        // default theme is always substituted first.
        if(theme == null) {
            theme = DefaultTheme.getTheme();
        }

        setupActionBar(theme);
        setupStatusBar(theme);

        Window window = getWindow();
        // The accessibility delegate is the only step after this point, so these early returns
        // skip just the idle-timer hook and nothing else.
        if (window == null) return;
        View rootView = window.getDecorView().getRootView();
        if(rootView == null) return;

        // Catch all interactions with the screen through accessibility events, in addition to onUserInteraction.
        rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                // Touch and key input already reach onUserInteraction. This delegate also resets
                // the idle timer for input that arrives as accessibility events.
                IdleTimer.resetTimer();
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        IdleTimer.resetTimer();
    }

    /**
     * Sets up the ActionBar on this Activity.
     */
    protected void setupActionBar(IPETheme theme) {
        // Hide the normal action bar title and show our custom view
        _actionBar = getSupportActionBar();
        if (_actionBar == null) return;
        _actionBar.setDisplayShowCustomEnabled(true);
        _actionBar.setDisplayShowTitleEnabled(false);
        _actionBar.setDisplayShowHomeEnabled(false);
        _actionBar.setCustomView(R.layout.wp_action_bar);

        // Eliminate the content inset padding in the actionbar
        Toolbar toolbar = (Toolbar) _actionBar.getCustomView().getParent();
        // The custom view's parent is cast to Toolbar. Zeroing its insets removes the leading gap
        // so the icon sits at the bar's edge.
        if (toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
        }

        // Apply the tint to the action bar
        int barTintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
        _actionBar.setBackgroundDrawable(new ColorDrawable(barTintColor));

        // Both views are looked up in wp_action_bar. setTitle and setIcon use them without null
        // checks whenever _actionBar is non-null.
        _actionBarTitleTextView = (TextView)_actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
        _actionBarIconImageView = (ImageView) _actionBar.getCustomView().findViewById(R.id.wp_actionbar_icon);

        // Apply text color to the actionbar.
        int barTextColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        _actionBarTitleTextView.setTextColor(barTextColor);
    }

    /**
     * Sets up the StatusBar by tinting it with the theme's status bar color.
     * @param theme
     */
    private void setupStatusBar(IPETheme theme){
        int statusBarColor = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        UiUtil.setStatusBarColor(this, statusBarColor);
    }

    /**
     * Subclasses should override and return true if the actionbar should be shown, and false if it
     * should not
     * @return boolean - if the action bar should show
     */
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // shouldShowActionBar defaults to false, so the bar is hidden on every start unless a
        // subclass opts in. It is never shown again here once hidden.
        if (!shouldShowActionBar() && _actionBar != null) {
            _actionBar.hide();
        }
    }

    /**
     * Sets the title of the action bar.
     * @param titleID - The text of the action bar label.
     */
    @Override
    public void setTitle(CharSequence titleID) {
        super.setTitle(titleID);

        // setTitle and setIcon use the title and icon views whenever _actionBar is non-null. An
        // override of setupActionBar that sets _actionBar must therefore set both views as well.
        if (shouldShowActionBar() && _actionBar != null) {
            _actionBarTitleTextView.setText(titleID);
            IWPPerson user = Session.getCurrentPerson();

            // Text describing the person currently engaged.
            String personViewedDescription;
            // The viewed patient's nickname takes precedence over the signed-in user's. If neither
            // has one, the description falls back to an empty string.
            PatientAccess current = Session.getCurrentPatient();
            if(current != null && !StringUtil.isNullOrEmpty(current.getNickname())){
                // A proxy and is currently viewing another patient.
                personViewedDescription = current.getNickname();
            }else if (user != null && !StringUtil.isNullOrEmpty(user.getNickname())){
                // A proxy is currently viewing themself or a patient is currently viewing themself.
                personViewedDescription = user.getNickname();
            }else{
                // We don't have any personal info about who we are looking at.  It happens.
                personViewedDescription = "";
            }

            // Set a content description to be recognized by accessibility.
            if(StringUtils.isNullOrWhiteSpace(titleID) || StringUtils.isEqual(titleID.toString(), personViewedDescription)){
                // The view we are looking at has no title or the title of the page is the same as who we are looking at.
                _actionBarTitleTextView.setContentDescription(getString(R.string.wp_content_description_action_bar_no_title, personViewedDescription));
            }else{
                // There is a title for the page we are looking at and it is distinct from who we are looking at.
                _actionBarTitleTextView.setContentDescription(getString(R.string.wp_content_description_action_bar_title, titleID, personViewedDescription));
            }
        }
    }

    /**
     * Sets the title of the action bar.
     * @param titleID - The String ID of the action bar label.
     */
    @Override
    public void setTitle(int titleID) {
        // This routes through the CharSequence overload so resource titles also get the
        // accessibility description.
        setTitle(getString(titleID));
    }

    /**
     * Sets the icon on the action bar to be a thumbnail of the specified patient's picture.
     * @param patient Specified patient or null if display the branded launcher icon or the proxy passed in.
     */
    protected void setIcon(PatientAccess patient) {
        setIcon(patient, null);
    }

    protected void setIcon(PatientAccess patient, IWPPerson proxy) {
        if (shouldShowActionBar() && _actionBar != null) {
            _actionBarIconImageView.setVisibility(View.VISIBLE);

            // Set the padding for the action bar icon.
            int p = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
            _actionBarIconImageView.setPadding(p, p, p, p);

            // A patient always takes priority over the proxy. The proxy image is used only when no
            // patient is given, and the branded launcher icon only when both are null.
            if (patient == null) {
                // No patient is selected this means no access or some other special case.

                // If we don't have Proxy access set to the branded icon.
                if(proxy == null) {
                    // Set up to use the branded launcher icon
                    _actionBarIconImageView.setImageResource(R.mipmap.branding_launcher_icon);
                }else{
                    // A proxy is currently engaged in the application.
                    PortraitBitmapDrawable personDrawable = UiUtil.getPersonImage(this, proxy);
                    _actionBarIconImageView.setImageDrawable(personDrawable);
                }
            } else {

                // A patient is currently engaged in the application.
                PortraitBitmapDrawable portraitBitmapDrawable = UiUtil.getPatientImage(this, patient);
                _actionBarIconImageView.setImageDrawable(portraitBitmapDrawable);
            }
        }
    }

    protected void setIconVisibility(int visibility) {
        if (_actionBarIconImageView != null) {
            _actionBarIconImageView.setVisibility(visibility);
        }
    }

    /**
     * Subclasses should call this superclass method at the beginning of their overriding
     * methods.
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        Storage.initStorage(this);

        // The activity is actually running.
        _resumed.set(true);
    }

    /**
     * Subclasses should call this superclass method at the beginning of their overriding
     * methods.
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // The dialog is dismissed here directly rather than through dismissDialog. dismissDialog
        // requires _resumed, which is cleared on the next line.
        if (_progressDialog != null && _dialogShown.get()) {
            _progressDialog.dismiss();
        }
        _resumed.set(false);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     * Subclasses should override {@link #packInstanceState(Bundle)}
     * rather than this method.  Subclasses should call the superclass
     * method at the beginning of their overriding methods.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the framework saves view state before the subclass adds its own keys
        // to the same bundle.
        super.onSaveInstanceState(outState);

        packInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     * Subclasses should override {@link #packNonConfigurationInstance()}
     * rather than this method.  Subclasses should call the superclass
     * method at the beginning of their overriding methods.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return packNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The lookup keeps the preferences item from being inflated twice when this runs again or
        // when the item is already present. The Branding_Enable_App_Preferences flag can suppress
        // it entirely.
        if (menu.findItem(R.id.Menu_Preferences) == null && getResources().getBoolean(R.bool.Branding_Enable_App_Preferences)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_preferences, menu);
        }

        // Apply the theme color to the menu
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme == null)   theme = DefaultTheme.getTheme();
        // The theme is applied to the menu as it stands now. Items that a subclass adds after
        // calling this method are left unthemed.
        com.brivitra.patientengagement.core.utilities.UiUtil.applyThemeToMenuItems(this, menu, theme);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.Menu_Preferences) {
            launchPreferences();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentFinished(MyChartFragment fragment) {
        finish();
    }

    @Override
    public void onFragmentWebServiceTaskFailed(CallInformation callInfo, boolean showDialog) {
        handleFailedTask(callInfo, showDialog);
    }

    @Override
    public void onShowLoadingDialogForFragment(String loadingMessage) {
        showDialog(loadingMessage);
    }

    @Override
    public void onHideLoadingDialogForFragment() {
        dismissDialog();
    }

    @Override
    public void displayOkAlertForFragment(int resourceID, int titleResourceID, boolean finishActivityOnOk, Object... args) {
        displayOkAlert(resourceID, titleResourceID, finishActivityOnOk, args);
    }

    @Override
    public void displayOkAlertForFragment(String message, String title, boolean finishActivityOnOk) {
        displayOkAlert(message, title, finishActivityOnOk);
    }

    /**
     * Tells the Activity that it should load its data, and display it when it's finished.  This
     * method checks that the basic layout is set up first.  If it's not, it calls two other
     * methods to set up the basic layout and then load the data.  If the layout is set up, the
     * method calls two other methods to check if the data is already loaded and either display it
     * or load the data if it's not displayed.  This should probably only be called from onResume.
     */
    protected void loadAndDisplayData() {
        // The layout is set up exactly once per instance. The flag is only set after
        // setupBasicLayout returns. Later calls skip displayData when the data is already on
        // screen, so repeated onResume calls do not redraw.
        if (!_basicLayoutSetUp) {
            setupBasicLayout();
            _basicLayoutSetUp = true;
            if (isDataReady()) {
                displayData();
            } else {
                doLoad();
            }
        } else {
            if (isDataReady()) {
                if (!isDataDisplayed()) {
                    displayData();
                }
            } else {
                doLoad();
            }
        }
    }

    /**
     * Subclasses should call the superclass version of this method
     * at the beginning of their overriding methods.
     */
    protected void restoreState(Bundle savedInstanceState) {
        // Bundle state is only unpacked when GenericUtil.isSavedInstance accepts the bundle for
        // this activity. A null or foreign bundle is skipped.
        if (GenericUtil.isSavedInstance(savedInstanceState, this)) {
            unpackInstanceState(savedInstanceState);
        }

        // This is called on every restore, with null when nothing was retained across a
        // configuration change. unpackNonConfigurationInstance must therefore accept null.
        unpackNonConfigurationInstance(getLastCustomNonConfigurationInstance());
    }

    // "Abstract" Methods
    /**
     * Sets up the basic layout for the activity: Inflates it and gets references
     * to Views, etc.
     */
    protected abstract void setupBasicLayout();

    /**
     * Returns whether the data this activity is meant to display
     * is already available.
     * @return whether the data this activity is meant to display
     *         is already available
     */
    protected abstract boolean isDataReady();

    /**
     * Returns whether the data this activity is meant to display
     * is currently displayed.
     * @return whether the data this activity is meant to display
     *         is currently displayed
     */
    protected abstract boolean isDataDisplayed();

    /**
     * Tells the Activity to fill in its data, and then to display it.
     */
    protected abstract void displayData();

    /**
     * Tells the Activity to load the data it's supposed to display.
     */
    protected abstract void doLoad();

    /**
     * Packs this Activity's state into a Bundle object for later retrieval.
     * @param outState Bundle object in which to store state
     * @see #restoreState
     */
    protected abstract void packInstanceState(Bundle outState);

    /**
     * Packs this Activity's state into an object for later retrieval.
     * @return object with stored state
     * @see #unpackNonConfigurationInstance
     */
    protected abstract Object packNonConfigurationInstance();

    /**
     * Retrieves this Activity's state from a Bundle object in which it has been stored.
     * The implementation of this method should check if the saved instance is from this
     * activity, and if not stop immediately.
     * @param savedInstanceState Bundle object from which to retrieve state
     * @see #packInstanceState
     */
    protected abstract void unpackInstanceState(Bundle savedInstanceState);

    /**
     * Retrieves this Activity's state from an object in which it has been stored.
     * The implementation of this method should check if the saved instance is from this
     * activity, and if not stop immediately.
     * @param savedInstanceState object from which to retrieve state
     * @return true if sucessfully unpacked.
     * @see #packNonConfigurationInstance
     */
    protected abstract boolean unpackNonConfigurationInstance(Object savedInstanceState);

    /**
     * Returns the requestCode to call the preferences activity, or -1 to not launch the
     * activity with result.
     * Defaults to -1.
     * @return the requestCode to call the preferences activity
     */
    protected int preferencesRequestCode() {
        return -1;
    }

    protected void launchPreferences() {
        int requestCode = this.preferencesRequestCode();
        Intent intent = new Intent(this, PreferencesFragmentActivity.class);
        // A negative request code starts the activity without a result. Any code of 0 or more
        // delivers a result to onActivityResult with that code.
        if (requestCode < 0)
            startActivity(intent);
        else
            startActivityForResult(intent, requestCode);
    }

    /**
     * Displays an alert dialog with a message and Yes / No buttons.
     * @param messageID The message ID number
     * @param titleID The title ID number, or 0 for no title
     * @see #yesClicked()
     * @see #noClicked()
     */
    protected void displayYesNoAlert(int messageID, int titleID) {
        displayYesNoAlert(messageID, titleID, R.string.wp_generic_yes, R.string.wp_generic_no);
    }

    public void displayYesNoAlert(int messageID, int titleID, int positiveButtonId, int negativeButtonId, Object... args) {
        if (this.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String formattedMessage = getString(messageID, args);
        builder.setMessage(formattedMessage)
                .setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The user has clicked the positive button. Dismiss the dialog.
                        dialog.dismiss();

                        yesClicked();
                    }
                })
                .setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The user has clicked the negative button. Dismiss the dialog.
                        dialog.dismiss();

                        noClicked();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        nothingClicked();
                    }
                });

        if (titleID != 0) {
            builder.setTitle(titleID);
        } else {
            builder.setTitle("");
        }
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch(WindowManager.BadTokenException cantShow) {
            // Showing fails with BadTokenException when the activity's window is gone. cancel()
            // still fires the cancel listener, so nothingClicked runs as though the user had
            // backed out.
            dialog.cancel();
        }
    }

    /**
     * This method should be overridden by subclasses to do something
     * when the Yes button is clicked in a Yes/No dialog.
     */
    protected void yesClicked() { }

    /**
     * This method should be overridden by subclasses to do something
     * when the No button is clicked in a Yes/No dialog.
     */
    protected void noClicked() { }

    /**
     * This method should be overridden by subclasses to do something
     * when the Yes/No dialog is cancelled by no button being clicked
     * (for example, the back button is pressed).
     */
    protected void nothingClicked() { }

    /**
     * Displays an alert dialog with a message and Yes / No buttons, without a title.
     * @param messageID The message ID number
     */
    protected void displayYesNoAlert(int messageID) {
        displayYesNoAlert(messageID, 0);
    }

    /**
     * Displays an alert dialog with a message and "OK" response button.
     * @param messageID The message ID number
     * @see #displayYesNoAlert(int, int)
     */
    public void displayOkAlert(int messageID) {
        displayOkAlert(messageID, 0, false);
    }

    /**
     * Displays an alert dialog with a message and "OK" response button.
     * @param messageID The message ID number
     * @param titleID The title ID number, or 0 for no title
     * @see #displayYesNoAlert(int, int)
     */
    public void displayOkAlert(int messageID, int titleID, boolean andFinish, Object... args) {
        String title = null;
        if (titleID != 0) {
            title = getString(titleID);
        }
        String formattedMessage = getString(messageID, args);
        displayOkAlert(formattedMessage, title, andFinish);
    }

    /**
     * Displays an alert dialog with a message and "OK" response button.
     * @param message The message string
     * @param title The title string, or null for no title
     * @see #displayOkAlert(String, String, boolean)
     */
    public void displayOkAlert(String message, String title, boolean andFinish) {
        if (this.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The user has clicked the OK button
                        if (andFinish) finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // probably a back button click, so just cancel the activity
                        if (andFinish) finish();
                    }
                });
        if (StringUtil.isNullOrEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // If showing fails, the cancel below also runs the cancel listener. So an andFinish alert
        // still finishes the activity even though it was never seen.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The window isn't there anymore, so cancel the desire for an alert.
            dialog.cancel();
        }
    }

    /**
     * Displays an alert dialog with a message and "OK" response button.
     * @param message The message string
     * @param title The title string, or null for no title
     * @param andFinish Whether to finish the activity when the alert is closed
     * @param cancelable Whether the alert can be cancelled
     * @see #displayOkAlert(String, String, boolean)
     */
    public void displayOkAlert(String message, String title, boolean andFinish, boolean cancelable) {
        if (this.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // When not cancelable, back and outside taps do nothing. The OK button is then the only
        // way to close the alert, and the only route to finish().
        builder.setCancelable(cancelable);
        builder.setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The user has clicked the OK button
                        if (andFinish) finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // probably a back button click, so just cancel the activity
                        if (andFinish) finish();
                    }
                });
        if (StringUtil.isNullOrEmpty(title)) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The window isn't there anymore, so cancel the desire for an alert.
            dialog.cancel();
        }
    }

    /**
     * Displays an alert dialog with a message and Send / Do Not Send buttons.  When
     * the Send button is clicked, the error report is posted to the report address
     * from the application settings.
     * @param messageID The message ID number
     * @param titleID The title ID number, or 0 for no title
     * @see #displayYesNoAlert(int, int)
     */
    private void displayReportableAlert(int messageID, int titleID, final boolean andFinish, final CallInformation callInfo) {
        if (this.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The report is prepared before the dialog is shown, so it reflects the state at the time
        // of the failure, not the time the user presses Send.
        callInfo.prepareReport(this); // prepare report data
        builder.setMessage(messageID)
                .setPositiveButton(R.string.wp_generic_button_send, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The user has clicked the Send button, so send off the exception report.
                        // We don't actually care about the results of this query.
                        CustomAsyncTask<String> postTask = new CustomAsyncTask<>(MyChartActivity.this, new IAsyncListener<String>() {
                            @Override
                            public void onTaskFailed(CallInformation callInfo) {
                                // Do nothing on failure
                            }

                            @Override
                            public void onTaskCompleted(String param) {
                                // The task was completed, so tell the user
                                Toast.makeText(MyChartActivity.this, R.string.wp_generic_reportsent, Toast.LENGTH_LONG).show();
                            }
                        });

                        // The report is posted silently in the background. Failures are ignored,
                        // and only a completed post produces a toast.
                        postTask.setShowDialog(false);

                        String address = Storage.getApplicationString("Preference_Report_Address", "https://server.example/web/Report");
                        postTask.postUrl(address, callInfo.sendReport());
                        dialog.dismiss();
                        // The dialog is closed and the activity may finish without waiting for the
                        // post to complete. The toast is raised later by the task's callback.
                        if (andFinish) finish();
                    }
                })
                .setNegativeButton(R.string.wp_generic_button_donotsend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The user has clicked the negative button. Dismiss the dialog.
                        dialog.dismiss();
                        if (andFinish) finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // probably a back button click, so just cancel the activity
                        dialog.dismiss();
                        if (andFinish) finish();
                    }
                });
        if (titleID != 0) {
            builder.setTitle(titleID);
        } else {
            builder.setTitle("");
        }
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The window isn't there anymore, so cancel the desire for an alert.
            dialog.cancel();
        }
    }

    /**
     * Displays an Okay alert and then finishes the activity that is sitting in a visible state.
     * @param messageID The message ID number
     */
    public void displayOkAlertThenFinish(int messageID) {
        displayOkAlertThenFinish(messageID, R.string.wp_generic_warning);
    }

    /**
     * Displays an Okay alert and then finishes the activity that is sitting in a visible state.
     * @param messageID The message ID number
     * @param titleID The title ID number, or 0 for no title
     */
    public void displayOkAlertThenFinish(int messageID, int titleID) {
        displayOkAlert(messageID, titleID, true);
    }

    /**
     * Displays whatever alert is relevant to the /Generic/HttpError.
     */
    protected void displayHttpErrorAlert(boolean andFinish, CallInformation callInfo, boolean dismissDialog) {
        // With no connection at all, the network alert is shown at once. The reachability probe
        // only runs when the device reports a connection.
        if (!NetworkUtil.isConnectedToNetwork(this)) {
            displayOkAlert(getString(R.string.wp_generic_networkerror), getString(R.string.wp_generic_networkerrortitle), andFinish);
        } else {
            checkNetworkStrength(R.string.wp_generic_httperrorwithconnection, R.string.wp_generic_httperrorwithconnectiontitle, andFinish, callInfo, dismissDialog);
        }
    }

    /**
     * Tries to reach a test address; shows the reportable alert if it is reachable,
     * or a network error alert otherwise.
     */
    private void checkNetworkStrength(final int messageID, final int titleID, final boolean andFinish, final CallInformation callInfo, boolean dismissDialog) {
        // The probe separates "server unreachable" from a real error. If the test fetch fails, the
        // user sees a network error. If it succeeds, the original error is offered as a report.
        CustomAsyncTask<String> checkTask = new CustomAsyncTask<>(this, new IAsyncListener<String>() {
            @Override
            public void onTaskFailed(CallInformation callInfo) throws Throwable {
                displayOkAlert(getString(R.string.wp_generic_networkerror),
                        getString(R.string.wp_generic_networkerrortitle), andFinish);
            }

            @Override
            public void onTaskCompleted(String param) throws Throwable {
                displayReportableAlert(messageID, titleID, andFinish, callInfo);
            }
        });
        checkTask.setShowDialog(dismissDialog);

        // by default we'll wait 500 ms for connection
        int timeout = Storage.getApplicationInteger("ConnectionTestTimeout", Constants.CONNECTION_TEST_TIMEOUT);
        String address = "https://server.example/orginfo.xml";
        // The timeout comes from application storage and falls back to 500 ms. It bounds how long
        // the user waits before any alert appears.
        checkTask.getUrlWithTimeout(address, timeout);
    }

    /**
     * Displays whatever alert is relevant to the /Generic/ServerError.
     */
    protected void displayServerErrorAlert(boolean andFinish, CallInformation callInfo) {
        displayReportableAlert(R.string.wp_generic_servererror_report, R.string.wp_generic_servererrortitle, andFinish, callInfo);
    }

    /**
     * Displays whatever alert is relevant to the /Generic/DeviceError.
     */
    protected void displayDeviceErrorAlert(boolean andFinish, CallInformation callInfo) {
        displayReportableAlert(R.string.wp_generic_deviceerror, R.string.wp_generic_deviceerrortitle, andFinish, callInfo);
    }

    /**
     * Displays whatever alert is relevant to the /Generic/UnknownCallError.
     */
    protected void displayUnknownErrorAlert(boolean andFinish, CallInformation callInfo, boolean dismissDialog) {
        checkNetworkStrength(R.string.wp_generic_unknownerror, R.string.wp_generic_unknownerrortitle, andFinish, callInfo, dismissDialog);
    }

    /**
     * Displays whatever alert is relevant to the /Generic/BadSecurityError.
     */
    protected void displayBadSecurityAlert(boolean andFinish, CallInformation callInfo) {
        displayReportableAlert(R.string.wp_generic_badsecurityerror_report, R.string.wp_generic_badsecurityerrortitle, andFinish, callInfo);
    }

    /**
     * Returns the shared preferences for this app.
     * @return SharedPreferences for this app.
     */
    protected SharedPreferences getPreferences() {
        return _prefs;
    }

    /**
     * Returns an editor for the shared preferences for this app.
     * @return The shared preferences editor for this app.
     */
    protected SharedPreferences.Editor getPrefEditor() {
        // _prefs is only assigned in onCreate. Calling this earlier would dereference null, and
        // getPreferences would return null.
        return _prefs.edit();
    }

    /**
     * Show the progress message with a cancel button.
     * @param loadingMessage - The message to keep in the progress dialog.
     * @param cancelCallback - An interface you can set as the callback for the cancellation event
     * @param isCancelable - Whether or not you want to show a cancel button.
     */
    public void showDialog(String loadingMessage, final DialogInterface.OnCancelListener cancelCallback, boolean isCancelable, final DialogInterface.OnClickListener cancelListener) {
        // Nothing is shown while the activity is not resumed, and the request is not queued for
        // later. A fragment transaction after onPause could fail once state has been saved.
        if (_resumed.get()) {
            // An existing dialog is reused as is. A later call's message, cancel button and cancel
            // callback are ignored until the current dialog has been dismissed.
            if (_progressDialog == null) {
                ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(this);
                if (isCancelable && null != cancelListener)
                    progressDialogBuilder.setPositiveButton(R.string.wp_generic_cancel, cancelListener);
                progressDialogBuilder.setIndeterminate(true);
                progressDialogBuilder.setMessage(loadingMessage);
                // The dialog is always cancelable, whatever isCancelable says. isCancelable only
                // decides whether the Cancel button is added, and that also requires a non-null
                // cancelListener.
                progressDialogBuilder.setCancelable(true);

                _progressDialog = CustomDialogFragment.newInstance();
                _progressDialog.setBuilder(progressDialogBuilder);
                // Both fields are reset on dismissal so the next showDialog builds a fresh dialog.
                // This covers every path: dismiss, cancel, or the automatic dismiss in onPause.
                _progressDialog.setListener(new CustomDialogFragment.IDialogListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _dialogShown.set(false);
                        _progressDialog = null;
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The one-argument showDialog passes a null callback. So pressing back on
                        // a plain loading dialog finishes the whole activity rather than just
                        // closing the dialog.
                        if(cancelCallback != null)
                            cancelCallback.onCancel(dialog);
                        // If there isn't a cancel callback, call finish.
                        else
                            finish();
                    }
                });
            }

            // getAndSet makes the show happen at most once until onDismiss clears the flag.
            // Repeated showDialog calls while the dialog is up are therefore no-ops.
            if (!_dialogShown.getAndSet(true)) {
                _progressDialog.show(getSupportFragmentManager(), "epic.mychart.android.customactiviies.MyChartActivity#progressDialog");
            }
        }
    }

    /**
     * Show the progress message without a cancel button.
     * @param loadingMessage - The message to keep in the progress dialog.
     */
    public void showDialog(String loadingMessage) {
        showDialog(loadingMessage, null, false, null);
    }

    /**
     * Dismisses the progress dialog.
     */
    public void dismissDialog(){
        if(_resumed.get() && _progressDialog != null && _dialogShown.get()){
            _progressDialog.dismiss();
        }
    }

    public void handleFailedTask(CallInformation callInfo, boolean andFinish) {
        handleFailedTask(callInfo, andFinish, false);
    }

    /**
     * Handles the different errors that happen: Checks for exceptions and their specific causes, then appropriately handles them.
     * @param callInfo The call information object containing the error being handled.
     * @param andFinish Whether to finish the activity after this method handles the error.
     */
    public void handleFailedTask(CallInformation callInfo, boolean andFinish, boolean dismissDialog) {
        // If null, just show the generic error and finish if specified.
        if (callInfo == null) {
            // A null callInfo gets only a short toast, never a dialog, because the reportable
            // alerts need a CallInformation to build a report.
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            if (andFinish) {
                finish();
            }

            return;
        }

        // Go through the exception cases
        if (callInfo.isException()) {
            // The order of these checks matters. Security is tested first, then runtime, parser
            // and VM errors as device errors, then IOException as an HTTP error, and anything else
            // as unknown.
            if (callInfo.isSecurityException())
                displayBadSecurityAlert(andFinish, callInfo);
            else if (callInfo.getException() instanceof ClassCastException || callInfo.getException() instanceof RuntimeException
                    || callInfo.getException() instanceof XmlPullParserException || callInfo.getException() instanceof VirtualMachineError) {
                displayDeviceErrorAlert(andFinish, callInfo);
            }
            else if (callInfo.getException() instanceof IOException)
                displayHttpErrorAlert(andFinish, callInfo, dismissDialog);
            else
                displayUnknownErrorAlert(andFinish, callInfo, dismissDialog);
        } else {
            // No exception, but a different status code could mean different things.
            int statusCode = callInfo.getStatusCode();
            // Status code mapping: 400 is a device error, 401 a security error, 402 to 499 an HTTP
            // error, and 500 to 599 a server error. Anything outside 400 to 599 falls to the
            // unknown-error path, including 0, 2xx and 3xx.
            if (statusCode >= 400 && statusCode < 600) {
                if (statusCode == 400) {
                    // This means a device error, typically.
                    displayDeviceErrorAlert(andFinish, callInfo);
                } else if (statusCode == 401) {
                    // This means a security error.
                    displayBadSecurityAlert(andFinish, callInfo);
                } else if (statusCode >= 402 && statusCode < 500) {
                    // Http error.
                    displayHttpErrorAlert(andFinish, callInfo, dismissDialog);
                } else if (statusCode >= 500 && statusCode < 600) {
                    // Server error.
                    displayServerErrorAlert(andFinish, callInfo);
                }
            } else {
                // If the error code is outside of the normal ranges, handle it as an Unknown error.
                displayUnknownErrorAlert(andFinish, callInfo, dismissDialog);
            }
        }
    }

    /**
     * Asks the OS for the specified permissions and gives the result back through a listener.
     * @param permissions An array of strings that represent the permission being requested.
     * @param listener Listener whose callbacks will be called when handling the permission request results.
     */
    public void requestPermissionsWithListener(String[] permissions, PermissionUtil.IActivityRequestPermissionListener listener) {
        // Only one listener is held. A second request made before the first result arrives
        // replaces it, and both results are then delivered to the second listener.
        _requestPermissionListener = listener;
        // The fixed request code is what onRequestPermissionsResult matches on. Results for any
        // other code skip the listener entirely.
        ActivityCompat.requestPermissions(this, permissions, Constants.PERMISSION_REQUEST_PERMISSION_REQUEST);
    }

    /**
     * Callback that the OS calls after a permission request completes. This is where we handle the listener callbacks.
     * @param requestCode Code the permission was requested with.
     * @param permissions String[] of permission names that were requested.
     * @param grantResults int[] of grant results from requesting permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionNeverAsk = false;
        boolean permissionsDenied = false;

        // Traverse the grant results and callbacks to the appropriate callback methods. (All permissions denied is different than permission never ask)
        if (grantResults.length > 0) {
            // Only the first non-granted permission is examined, and the loop stops there. If
            // permissions A and B are both denied, and only B is set to never-ask, the result is
            // the plain "not granted" callback because A is checked first. If only a later
            // permission is never-ask, the outcome still depends on that first denied entry alone.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsDenied = true;
                    // shouldShowRequestPermissionRationale returns false after a denial when the
                    // user chose not to be asked again. That false value is what separates "never
                    // ask" from an ordinary refusal here.
                    permissionNeverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    break;
                }
            }
        }

        // PERMISSION_REQUEST_PERMISSION_REQUEST is the request code used by requestPermissionsWithListener
        if (requestCode == Constants.PERMISSION_REQUEST_PERMISSION_REQUEST) {
            if (_requestPermissionListener != null) {
                // An empty grantResults array means the request was interrupted, not answered.
                // That case always maps to onPermissionsDismissed and never to a grant or denial
                // callback.
                if (grantResults.length > 0) {
                    // Never-ask is tested before the grant check on purpose. A permanent refusal
                    // must win over the generic "not granted" path so the listener can send the
                    // user to settings instead of asking again.
                    if (permissionNeverAsk) {
                        _requestPermissionListener.onPermissionsNeverAsk();
                    } else if (!permissionsDenied) {
                        _requestPermissionListener.onAllPermissionsGranted();
                    } else {
                        _requestPermissionListener.onAllPermissionsNotGranted();
                    }
                } else {

                    // If nothing was granted, we assume the user dismissed the permissions
                    _requestPermissionListener.onPermissionsDismissed();
                }
            }
        }
    }
}
