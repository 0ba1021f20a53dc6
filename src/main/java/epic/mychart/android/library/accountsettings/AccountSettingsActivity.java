/*
 * Runs the account settings screen. It shows this device, the user's other devices, notification
 * preferences and two-factor information, and carries out the actions offered there: removing
 * devices, switching push notifications, setting or removing a passcode or fingerprint login, and
 * opening related screens. A fragment with no view fetches the data and reports each part through
 * the loading-listener callbacks. Each callback calls displayData, which replaces the display
 * fragment once everything has loaded; the getters answer from the loading fragment. The atomic
 * _talkToServer flag lets only one server request run at a time and is cleared in every result
 * callback, while _pnFlip marks a pending push registration whose failure the broadcast receiver
 * rolls back. Passcode and fingerprint setup go through password verification, or skip it, and
 * both ways come back through onActivityResult.
 */
package epic.mychart.android.library.accountsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentArrivalOnboardingFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.prelogin.PhoneBookService;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.KeyStoreUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An activity which shows device, password, and contact preferences information and associated setting buttons.
 */
public class AccountSettingsActivity extends TitledMyChartActivity implements DeviceDisplayFragment
        .IAccountSettingsSource, DeviceLoadingFragment.IAccountSettingsLoadingListener {

    // the request code for launching the appointment arrival setup
    public static final int REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP = 102;

    // the request code for launching the two factor opt in page
    public static final int REQUEST_CODE_TWO_FACTOR_OPT_IN = 101;

    //the request code for launching the notification preferences
    public static final int NOTIFICATIONS_REQUEST_CODE = 100;

    // broadcast action sent when the contact preferences were updated
    public static final String CONTACT_PREFERENCES_UPDATED =
            "epic.mychart.android.library.accountsettings.AccountSettingsActivity#contactPreferencesUpdated";

    //tag for the display fragment
    private static final String TAG_DISPLAY_FRAGMENT = ".device.AccountSettingsActivity#_displayFragment";
    //tag for the loading fragment
    private static final String TAG_LOADING_FRAGMENT = ".device.AccountSettingsActivity#_loadingFragment";
    //intent extra string for passcode
    private static final String EXTRA_PASSCODE_IMMEDIATELY = ".device.AccountSettingsActivity#PASSCODE_IMMEDAITELY";
    //intent extra string for password
    private static final String EXTRA_PASSWORD = ".device.AccountSettingsActivity#PASSWORD";

    //used for CoreServer interaction
    private final AtomicBoolean _talkToServer = new AtomicBoolean();
    //used to know if a pn failed so we can flip it back
    private final AtomicBoolean _pnFlip = new AtomicBoolean();
    //the view containing the devices
    private View _devicesView;
    //when doing a request for data, this view is displayed to user
    private View _loadingView;
    //this fragment displays the data
    private DeviceDisplayFragment _displayFragment;
    //this fragment fetches the data
    private DeviceLoadingFragment _loadingFragment;
    //username to compare to stored username during passcode additions
    private String _username;
    //if this is true, start the passcode screen instead of the settings screen
    private boolean _startPasscodeImmediately;
    //receives push notification registration results and contact preference updates
    private BroadcastReceiver _registrationBroadcastReceiver;

    //request codes for the different passcode interactions
    private static final int REQUEST_CODE_NEW_PASSCODE = 1;
    /**
     * Codes 1 to 5 run the passcode and fingerprint flows and do not overlap the public codes 100
     * to 102, so one onActivityResult can tell every flow apart. onActivityResult reads codes 3, 4
     * and 5 for a password extra. Codes 1 and 2 are the request codes under which setPasscode
     * starts the passcode screen itself.
     */
    private static final int REQUEST_CODE_UPDATE_PASSCODE = 2;
    private static final int REQUEST_CODE_VERIFY_PASSWORD_FOR_FINGERPRINT = 3;
    private static final int REQUEST_CODE_VERIFY_PASSWORD_FOR_NEW_PASSCODE = 4;
    private static final int REQUEST_CODE_VERIFY_PASSWORD_FOR_UPDATE_PASSCODE = 5;

    /**
     * Builds the broadcast receiver, reuses the loading fragment if the fragment manager still
     * holds one under its tag, drops any restored display fragment and captures the session
     * username. A recreated activity therefore keeps working with the same fetcher, while
     * displayData always builds a fresh display fragment.
     */
    @Override
    protected void onCreateInitialize(Bundle savedInstanceState) {
        super.onCreateInitialize(savedInstanceState);

        // onStart registers this receiver and onStop unregisters it, so it only reacts while the
        // screen is started. It handles two actions: a push registration result and a contact
        // preferences update.
        _registrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                //check the extra for result code
                if (!intent.getBooleanExtra("WPRegistrationCompleteResult", false)
                        && _pnFlip.compareAndSet(true, false)) {
                    // A failed registration while _pnFlip was set means the toggle begun in
                    // coreTogglePushNotifications did not finish. So the error is shown, the PN
                    // status is flipped back, the request lock is released and the screen is
                    // rebuilt. compareAndSet clears _pnFlip in the same step, so this rollback
                    // runs once per pending registration.
                    UiUtil.showServerError(AccountSettingsActivity.this);
                    flipPnStatus();
                    _talkToServer.set(false);
                    displayData();
                }

                // Preferences changed elsewhere make the loaded data stale, so the spinner is
                // shown and the loading fragment fetches again. Its completion callbacks then call
                // displayData, which hides the spinner once all parts are back.
                if (intent.getAction() != null && intent.getAction().equals(CONTACT_PREFERENCES_UPDATED)) {
                    if (_loadingFragment != null) {
                        showLoadingIndicator();
                        _loadingFragment.reloadData();
                    }
                }
            }
        };

        FragmentManager fragmentMgr = getSupportFragmentManager();

        //retain the loading fragment
        _loadingFragment = (DeviceLoadingFragment) fragmentMgr.findFragmentByTag(TAG_LOADING_FRAGMENT);
        if (_loadingFragment == null) {
            _loadingFragment = DeviceLoadingFragment.newInstance();
        }

        //the display fragment shouldn't be retained, so remove it here
        _displayFragment = (DeviceDisplayFragment) fragmentMgr.findFragmentByTag(TAG_DISPLAY_FRAGMENT);
        // commitNow removes the restored display fragment at once, so it is gone before
        // displayData adds a new one under the same tag.
        if (_displayFragment != null) {
            FragmentTransaction trans = fragmentMgr.beginTransaction();
            trans.remove(_displayFragment);
            trans.commitNow();
        }

        // Captured once per creation. The passcode and fingerprint checks compare it with the
        // username stored on the device, and didAddFingerprint writes it to the device on success.
        _username = Session.getUsername();
    }

    /**
     * A non-null bundle means the activity is being recreated. The passcode extra is then not read
     * and _startPasscodeImmediately stays false, so a rotation does not start the passcode flow a
     * second time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we already have an instance, we are restoring it automatically.
        if (savedInstanceState != null) {
            return;
        }

        Intent launchIntent = getIntent();
        boolean passcodeImmediately = launchIntent.getBooleanExtra(EXTRA_PASSCODE_IMMEDIATELY, false);
        _startPasscodeImmediately = passcodeImmediately;
    }

    /**
     * Result hub for every screen this activity starts, and validatePasswordIfNecessary also calls
     * it directly with RESULT_OK and an empty Intent. The order of steps matters. A logout result
     * is handled first, and non-OK results stop after that. Then handling for the specific request
     * runs, and last the password extra is read for the verify-password codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the launched screen asks for a logout
        if (resultCode == 10001) {
            // 10001 is not RESULT_OK, so after this logout the check below returns.
            doLogout();
        }

        // Every later branch, the verify-password switch included, needs RESULT_OK, so a cancelled
        // verification or passcode screen ends here.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Notification preferences and two-factor opt-in are handled the same way. The result may
        // ask for one verification screen, checked in the order contact, email, mobile, and only
        // the first flag that is set is acted on. With no flag set, the data is fetched again so
        // the changes show.
        if ((requestCode == NOTIFICATIONS_REQUEST_CODE) || (requestCode == REQUEST_CODE_TWO_FACTOR_OPT_IN)) {
            if ((data != null) && (data.getBooleanExtra("launch_contact_verification", false))) {
                //this way contact verification can live in the mychart module
                PatientContext patientContext = WebSessionManager.getSessionPatientContext();
                startActivity(BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(this, patientContext));
            } else if ((data != null) && (data.getBooleanExtra("launch_email_verification", false))) {
                //this way email verification can live in the mychart module
                PatientContext patientContext = WebSessionManager.getSessionPatientContext();
                startActivity(BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(this, patientContext));
            } else if ((data != null) && (data.getBooleanExtra("launch_mobile_verification", false))) {
                //this way mobile verification can live in the mychart module
                PatientContext patientContext = WebSessionManager.getSessionPatientContext();
                startActivity(BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(this, patientContext));
            } else if (_loadingFragment != null) {
                showLoadingIndicator();
                _loadingFragment.reloadData();
            }
        }

        // Reached only with RESULT_OK because of the early return above. The display fragment's
        // arrival state is set on and the monitored region is refreshed; a null display fragment
        // is skipped.
        if (requestCode == REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP) {
            if (_displayFragment != null) {
                _displayFragment.changeAppointmentArrivalState(true);
            }

            if (resultCode == RESULT_OK) {
                AppointmentLocationManager.updateRegion(this);
            }
        }

        // A new passcode was saved, so both fragments refresh their copy of this device. The null
        // checks cover a fragment that is not yet present.
        if (requestCode == REQUEST_CODE_NEW_PASSCODE) {
            if (_loadingFragment != null) {
                _loadingFragment.saveThisDevice();
            }
            if (_displayFragment != null) {
                _displayFragment.saveThisDevice();
            }
        }

        // Results without an Intent carry no password, and only the verify-password cases below
        // need one.
        if (data == null) {
            return;
        }

        // A missing or empty password becomes an empty string, which is what the no-password path
        // yields because its Intent has no extras. Example: code 4 with an empty Intent gives
        // setPasscode with an empty password and code 1, which opens the passcode screen in NEW
        // mode.
        String password = data.getStringExtra(EXTRA_PASSWORD);
        if (StringUtil.isNullOrEmpty(password)) {
            password = "";
        }

        // Each verify-password code leads to its next step: update and new open the passcode
        // screen under codes 2 and 1, and fingerprint registers the device. Any other code,
        // including 1 and 2 coming back from the passcode screen, does nothing here.
        switch (requestCode) {
            case REQUEST_CODE_VERIFY_PASSWORD_FOR_UPDATE_PASSCODE:
                setPasscode(password, REQUEST_CODE_UPDATE_PASSCODE);
                break;
            case REQUEST_CODE_VERIFY_PASSWORD_FOR_NEW_PASSCODE:
                setPasscode(password, REQUEST_CODE_NEW_PASSCODE);
                break;
            case REQUEST_CODE_VERIFY_PASSWORD_FOR_FINGERPRINT:
                didAddFingerprint(password);
                break;
            default:
        }
    }

    /**
     * Registers before super.onStart. The push registration action is added only when the PN
     * feature is available; without it the receiver sees only contact preference updates.
     */
    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONTACT_PREFERENCES_UPDATED);
        if (DeviceService.isPnFeatureAvailable()) {
            intentFilter.addAction("WPRegistrationComplete");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(_registrationBroadcastReceiver, intentFilter);
        super.onStart();
    }

    /**
     * Unregisters the same receiver instance that onStart registered, keeping every start and stop
     * paired.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_registrationBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_act_devices;
    }

    /**
     * Applies the branded background only when both the root view and a theme exist. It binds the
     * two views that swap visibility and starts with the spinner shown; displayData hides it once
     * all data has loaded.
     */
    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.ACCOUNT_SETTINGS.getName(this));

        View root = findViewById(R.id.wp_devices_root);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (root != null && theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _devicesView = findViewById(R.id.wp_devices_frame);
        _loadingView = findViewById(R.id.Loading_Container);
        showLoadingIndicator();
    }

    /**
     * Adds the loading fragment without a container view, so it has no UI of its own. The isAdded
     * check skips adding it again when it is already attached, as after recreation.
     */
    @Override
    protected void doLoad() {
        if (_loadingFragment != null && (!_loadingFragment.isAdded())) {
            getSupportFragmentManager().beginTransaction()
                    .add(_loadingFragment, TAG_LOADING_FRAGMENT)
                    .commit();
        }
    }

    /**
     * Each of the three load callbacks only calls displayData, which returns until the loading
     * fragment reports every part loaded. The device list therefore first appears after the last
     * of devices, preferences and two-factor data arrives.
     */
    @Override
    public void onLoadDevicesComplete(Device thisDevice, List<Device> otherDevicesList) {
        displayData();
    }

    @Override
    public void onLoadNotificationPreferencesComplete(GetPatientPreferencesResponse preferencesResponse) {
        displayData();
    }

    @Override
    public void onLoadTwoFactorInformationComplete(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
        displayData();
    }

    /**
     * Rebuilds the display instead of updating it. In one transaction the old display fragment is
     * removed and a new one added. The IAccountSettingsSource getters below answer from the
     * loading fragment.
     */
    @Override
    protected void displayData() {
        if (!isDataReady()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Remove the fragment that is currently showing.
        if (isDataDisplayed()) {
            transaction.remove(_displayFragment);
        }

        // Reached only after the readiness check, so an incomplete load keeps the spinner up.
        hideLoadingIndicator();
        _displayFragment = DeviceDisplayFragment.newInstance();
        // commitAllowingStateLoss lets the rebuild run even if a load callback arrives after state
        // was saved. The display fragment is not kept across recreation anyway, because
        // onCreateInitialize removes it.
        transaction.add(R.id.wp_devices_frame, _displayFragment, TAG_DISPLAY_FRAGMENT);
        //losing the state here is acceptable
        transaction.commitAllowingStateLoss();

        //only auto trigger this flow the first time displayData is called
        if (_startPasscodeImmediately) {
            // Cleared before togglePasscode, so later rebuilds, such as after a reload, do not
            // start the flow again.
            _startPasscodeImmediately = false;
            togglePasscode();
        }
    }

    @Override
    protected boolean isDataReady() {
        // True only when the loading fragment exists and reports every part loaded; a null
        // fragment counts as not ready.
        return (_loadingFragment != null && _loadingFragment.hasLoadedAllData());
    }

    @Override
    protected boolean isDataDisplayed() {
        return (_displayFragment != null && _displayFragment.isAdded());
    }

    /**
     * Asks for confirmation first. The Yes handler takes the _talkToServer lock with getAndSet, so
     * a tap while any device or push request is running shows the in-progress message instead of
     * sending another request.
     */
    @Override
    public void tryRemoveAllDevices() {
        DialogUtil.showYesNoDialog(this, R.string.wp_device_removealltitle, R.string.wp_device_removeallbody,
                R.string.wp_device_removeallyes, R.string.wp_generic_goback,
                new DialogUtil.IOnTwoButtonClickListener() {
                    @Override
                    public void onYesClick(DialogInterface dialogInterface, int which) {
                        if (!_talkToServer.getAndSet(true)) {
                            removeAllDevices();
                        } else {
                            UiUtil.showInProcessOfRequest(AccountSettingsActivity.this);
                        }
                    }

                    @Override
                    public void onNoClick(DialogInterface dialogInterface, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
    }

    /**
     * Each of the three callbacks releases _talkToServer. Without that release, every later device
     * and push request on this screen would be refused as in progress.
     */
    private void removeAllDevices() {
        final DeviceService.IDeviceRemoval removal = new DeviceService.IDeviceRemoval() {
            @Override
            public void onRemove() {
                // The stored PN status is set to OFF together with the removal, then both
                // fragments are told of it.
                Device.setPnStatusToStorage(Device.PnStatus.OFF);
                //notify remaining fragments
                _loadingFragment.removeAllDevices();
                _displayFragment.removeAllDevices();

                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void onFailRemove() {
                displayOkAlert(R.string.wp_device_allloginsfailedremoving);
                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void onServerError(CallInformation callInformation) {
                _talkToServer.set(false);
                // The lock is released before handleFailedTask is given the call details, so the
                // user can try again afterwards.
                handleFailedTask(callInformation, true);
            }
        };

        DeviceService.removeAllDevices(removal);
    }

    /**
     * The message is formatted with the device name as its one argument. Yes takes the shared lock
     * the same way as removing all devices; No only closes the dialog.
     */
    @Override
    public void tryRemoveDevice(final Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence title = getString(R.string.wp_device_removetitle);
        CharSequence message = String.format(getString(R.string.wp_device_removemessage), device.getName());

        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(R.string.wp_generic_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!_talkToServer.getAndSet(true)) {
                    removeDevice(device);
                } else {
                    UiUtil.showInProcessOfRequest(AccountSettingsActivity.this);
                }
            }
        });
        builder.setNegativeButton(R.string.wp_generic_no, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void removeDevice(final Device device) {
        final DeviceService.IDeviceRemoval removal = new DeviceService.IDeviceRemoval() {
            @Override
            public void onRemove() {
                //notify remaining fragments
                _loadingFragment.removeDevice(device);
                // The loading fragment is given the whole device and the display fragment only its
                // id. The server call uses the device's id and app.
                _displayFragment.removeDevice(device.getId());

                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void onFailRemove() {
                displayOkAlert(R.string.wp_device_removedevicefailed);
                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void onServerError(CallInformation callInformation) {
                _talkToServer.set(false);
                handleFailedTask(callInformation, true);
            }
        };

        DeviceService.removeDevice(device.getId(), device.getApp(), removal);
    }

    /**
     * Saves this mobile device on the server. On success the fragments are notified; on failure a server error
     * is shown and the push notification status is flipped back.
     */
    private void saveDevice() {
        // Sends the device held by the loading fragment, after coreTogglePushNotifications has
        // flipped the PN status that fragment holds.
        final Device currentDevice = _loadingFragment.getThisDevice();
        final DeviceService.IDeviceSave save = new DeviceService.IDeviceSave() {
            @Override
            public void onSave() {
                //the device was saved
                Device.setDeviceSavedToStorage(true);
                //notify the fragments
                _loadingFragment.saveThisDevice();
                _displayFragment.saveThisDevice();
                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void onFailSave() {
                //we couldn't save the device
                UiUtil.showServerError(AccountSettingsActivity.this);
                // Undoes the status flip that started this save, so the fragments again hold the
                // state from before the toggle; the server error path below does the same.
                flipPnStatus();

                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }

            @Override
            public void OnServerError(CallInformation callInformation) {
                //we couldn't save the device
                UiUtil.showServerError(AccountSettingsActivity.this);
                flipPnStatus();
                _talkToServer.set(false);
            }
        };
        DeviceService.saveDevice(currentDevice, false, save);
    }

    /**
     * Flips the push notification status held by the loading fragment.
     */
    private void flipPnStatus() {
        _loadingFragment.flipPNStatus();
    }

    /**
     * Does nothing when no passcode is stored. If the device has a stored username that differs,
     * ignoring case, from the session user, the in-use alert is shown instead of the change flow.
     */
    @Override
    public void tryChangePasscode() {
        if(!ThisDevice.isPasscodeStored()){
            return;
        }

        if (!StringUtil.isNullOrEmpty(ThisDevice.readUsername()) && !StringUtil.equalIgnoreCase(_username, ThisDevice.readUsername())) {
            showSecondaryLoginAlreadyInUseAlert(true);
            return;
        }

        validatePasswordIfNecessary(REQUEST_CODE_VERIFY_PASSWORD_FOR_UPDATE_PASSCODE, getString(R.string.wp_passcode_update_title));
    }

    /**
     * Works as an on/off switch. With a passcode stored, it confirms and removes the passcode;
     * otherwise it starts the new-passcode flow through password verification. displayData also
     * calls it when the activity was opened with makePasscodeIntent.
     */
    @Override
    public void togglePasscode() {
        if (!StringUtil.isNullOrEmpty(ThisDevice.readUsername()) && !StringUtil.equalIgnoreCase(_username, ThisDevice.readUsername())) {
            showSecondaryLoginAlreadyInUseAlert(true);
            return;
        }

        if (ThisDevice.isPasscodeStored()) {
            String title = getString(R.string.wp_passcode_remove_title);
            String message = getString(R.string.wp_passcode_remove_message);

            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(this, ContextProvider.getThemeForCurrentOrganization(),
                    title, message, true);

            // After removal both fragments refresh their copy of this device. No server request or
            // lock is involved on this path.
            fragment.addPositiveButton(getString(R.string.wp_passcode_remove_messageposbutton), (dialog, which) -> {
                ThisDevice.removePasscodeLoginMethod(AccountSettingsActivity.this);
                _loadingFragment.saveThisDevice();
                _displayFragment.saveThisDevice();
            });

            fragment.addNegativeButton(getString(R.string.wp_passcode_remove_messagenegbutton), null);

            fragment.show(getSupportFragmentManager(), null);
        } else {
            validatePasswordIfNecessary(REQUEST_CODE_VERIFY_PASSWORD_FOR_NEW_PASSCODE, getString(R.string.wp_passcode_new_title));
        }
    }

    /**
     * Any request code other than REQUEST_CODE_UPDATE_PASSCODE opens NEW mode. The same code is
     * used to start the screen, so onActivityResult can refresh the device after a new passcode.
     */
    public void setPasscode(final String password, int requestCode) {
        Intent passcodeIntent = PasscodeSettingActivity.makeIntent(this,
                requestCode == REQUEST_CODE_UPDATE_PASSCODE ? PasscodeSettingActivity.PasscodeSettingType.UPDATE :
                        PasscodeSettingActivity.PasscodeSettingType.NEW, password);
        startActivityForResult(passcodeIntent, requestCode);
    }

    /**
     * Uses the same username check as the passcode flows, but the in-use alert then offers
     * fingerprint setup. Adding a fingerprint first shows an explanation, and only its positive
     * button starts password verification.
     */
    @Override
    public void toggleFingerprint() {
        if (!StringUtil.isNullOrEmpty(ThisDevice.readUsername()) && !StringUtil.equalIgnoreCase(_username, ThisDevice.readUsername())) {
            showSecondaryLoginAlreadyInUseAlert(false);
            return;
        }

        if (ThisDevice.readFingerprintEnabled()) {
            String title = getString(R.string.wp_fingerprint_remove_title);
            String message = getString(R.string.wp_fingerprint_remove_message);

            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(this, ContextProvider.getThemeForCurrentOrganization(),
                    title, message, true);

            fragment.addPositiveButton(getString(R.string.wp_fingerprint_remove_messageposbutton), (dialog, which) -> {
                ThisDevice.removeFingerprintLoginMethod(AccountSettingsActivity.this);
                _loadingFragment.saveThisDevice();
                _displayFragment.saveThisDevice();
            });

            fragment.addNegativeButton(getString(R.string.wp_fingerprint_remove_messagenegbutton), null);

            fragment.show(getSupportFragmentManager(), null);
        } else {
            String alertTitle = getString(R.string.wp_fingerprint_add_title);
            String alertMessage = getString(R.string.wp_fingerprint_add_message);

            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(this, ContextProvider.getThemeForCurrentOrganization(),
                    alertTitle, alertMessage, true);

            fragment.addPositiveButton(getString(R.string.wp_fingerprint_new_title), (dialog, which) -> {
                validatePasswordIfNecessary(REQUEST_CODE_VERIFY_PASSWORD_FOR_FINGERPRINT, getString(R.string.wp_fingerprint_new_title));
            });

            fragment.addNegativeButton(getString(R.string.wp_fingerprint_add_messagenegbutton), null);

            fragment.show(getSupportFragmentManager(), null);
        }

    }

    /**
     * Both positive buttons clear the passcode and the fingerprint login together and refresh the
     * fragments, then start the chosen setup through password verification. The brand name fills
     * the message placeholder; Cancel leaves everything as it was.
     */
    private void showSecondaryLoginAlreadyInUseAlert(boolean forPasscode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_secondarylogin_inuse_title)
                .setMessage(getString(R.string.wp_secondarylogin_inuse_message, Session.getMyChartBrandName()))
                .setNegativeButton(R.string.wp_secondarylogin_inuse_cancel, null);

        if (forPasscode) {
            builder.setPositiveButton(R.string.wp_secondarylogin_inuse_setnew_passcode, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThisDevice.removePasscodeLoginMethod(AccountSettingsActivity.this);
                    ThisDevice.removeFingerprintLoginMethod(AccountSettingsActivity.this);
                    _loadingFragment.saveThisDevice();
                    _displayFragment.saveThisDevice();
                    validatePasswordIfNecessary(REQUEST_CODE_VERIFY_PASSWORD_FOR_NEW_PASSCODE,
                            getString(R.string.wp_passcode_new_title));
                }
            });
        } else {
            builder.setPositiveButton(R.string.wp_secondarylogin_inuse_setnew_fingerprint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThisDevice.removePasscodeLoginMethod(AccountSettingsActivity.this);
                    ThisDevice.removeFingerprintLoginMethod(AccountSettingsActivity.this);
                    _loadingFragment.saveThisDevice();
                    _displayFragment.saveThisDevice();
                    validatePasswordIfNecessary(REQUEST_CODE_VERIFY_PASSWORD_FOR_FINGERPRINT,
                            getString(R.string.wp_fingerprint_new_title));
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When the device service allows enabling without a password, the verification screen is
     * skipped and onActivityResult is called straight away with RESULT_OK and an empty Intent, so
     * both paths reach the same switch. Example: code 3 this way calls didAddFingerprint with an
     * empty password.
     */
    private void validatePasswordIfNecessary(int requestCode, String title) {
        if (DeviceService.canSecondaryLoginBeEnabledWithoutPassword()) {
            onActivityResult(requestCode, RESULT_OK, new Intent());

        } else {
            startActivityForResult(VerifyPasswordActivity.makeIntent(this, title), requestCode);
        }
    }

    /**
     * Registers this device on the server with the session username and the verified password. On
     * success it turns on fingerprint login locally; the spinner covers the whole request.
     */
    private void didAddFingerprint(String password) {
        showLoadingIndicator();

        DeviceService.addDevice(_username, password, ThisDevice.getInstance(), new DeviceService.IDeviceAddition() {
            @Override
            public void onDeviceAdded(String fullRawXml) {
                // Parse the add device response.
                if (!StringUtil.isNullOrEmpty(fullRawXml)) {
                    // An empty response body skips parsing and all updates, and only the spinner
                    // is hidden below.
                    AddDeviceResponse response = XmlUtil
                            .parseObject(fullRawXml, "AddDeviceResponse", AddDeviceResponse.class);

                    if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        // Key material is created before the device data is written: first a token
                        // key pair, then a fingerprint key whose alias comes from the current
                        // server's org id.
                        KeyStoreUtil.createKeyPair("MyChart_TokenKey", false, AccountSettingsActivity.this);
                        String fingerprintAlias = KeyStoreUtil
                                .determineNewKeyStoreFingerprintAlias(Session.getServer().getOrgId());
                        KeyStoreUtil.createKey(fingerprintAlias, true);

                        // Update the device data.
                        ThisDevice.writeUsername(_username);
                        // Storing the username links this secondary login to the session user, and
                        // the toggle methods compare against it later. The token comes from the
                        // parsed response.
                        ThisDevice.writeToken(response.getAuthenticationToken());
                        ThisDevice.writeFingerprintEnabled(AccountSettingsActivity.this);

                        _loadingFragment.saveThisDevice();
                        _displayFragment.saveThisDevice();
                    } else {
                        // Any status other than success leaves the device data untouched and only
                        // shows an alert.
                        displayOkAlert(R.string.wp_addfingerprint_failed);
                    }

                }

                // Runs after a success, a failed status or an empty body alike, so the spinner
                // never stays up after a response arrives.
                hideLoadingIndicator();
            }

            @Override
            public void onDeviceNotAdded(CallInformation callInformation) {
                // The spinner is hidden before handleFailedTask processes the call details.
                hideLoadingIndicator();

                handleFailedTask(callInformation, true);
            }
        });
    }

    /**
     * The two views are shown one at a time. Both helpers need setupBasicLayout to have bound the
     * views first.
     */
    private void hideLoadingIndicator() {
        _loadingView.setVisibility(View.GONE);
        _devicesView.setVisibility(View.VISIBLE);
    }

    private void showLoadingIndicator() {
        _devicesView.setVisibility(View.GONE);
        _loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an {@link Intent} which starts the {@link AccountSettingsActivity}.
     *
     * @param context An {@link Context} with which to create the {@link Intent}.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    /**
     * Returns an {@link Intent} filled with the entered password.
     *
     * @param password The password entered by the user in the {@link VerifyPasswordActivity}.
     */
    public static Intent makePasswordResultIntent(String password) {
        // Uses the same private extra key that onActivityResult reads, so the password reaches the
        // verify-password cases.
        Intent passwordIntent = new Intent();
        passwordIntent.putExtra(EXTRA_PASSWORD, password);

        return passwordIntent;
    }

    /**
     * The intent for this activity can make the device tab auto-trigger the passcode flow on start. Use this method
     * to launch this activity with this behavior.
     *
     * @param context An {@link Context} with which to create the {@link Intent}.
     */
    public static Intent makePasscodeIntent(Context context) {
        Intent intent = new Intent(context, AccountSettingsActivity.class);

        // onCreate reads this flag only on a fresh start, and the first displayData call clears
        // it.
        intent.putExtra(EXTRA_PASSCODE_IMMEDIATELY, true);

        return intent;
    }

    @Override
    protected boolean hasPatientContext() {
        return false;
    }

    @Override
    protected boolean hasProfileImage() {
        return false;
    }

    /**
     * None of these hooks packs or restores any state, and unpacking reports success with nothing
     * to restore.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObject) {
        return true;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    /**
     * The getters below answer from the loading fragment. Without one they return null, or a new
     * empty list for other devices, so callers must handle null.
     */
    @Override
    public Device getThisDevice() {
        if (_loadingFragment != null) {
            return _loadingFragment.getThisDevice();
        }

        return null;
    }

    @Override
    public List<Device> getOtherDevices() {
        if (_loadingFragment != null) {
            return _loadingFragment.getOtherDevices();
        }

        return new ArrayList<>();
    }

    @Override
    public GetPatientPreferencesResponse getNotificationPreferences() {
        if (_loadingFragment != null) {
            return _loadingFragment.getNotificationPreferences();
        }

        return null;
    }

    @Override
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        if (_loadingFragment != null) {
            return _loadingFragment.getTwoFactorInformation();
        }

        return null;
    }

    /**
     * The lock is taken before the system setting is checked. When notifications are blocked for
     * the app, the lock is released at once, since no request is sent, and the user is offered the
     * system settings.
     */
    @Override
    public void togglePushNotifications() {
        //do this first to make sure that it's okay to do these things
        if (!_talkToServer.getAndSet(true)) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                coreTogglePushNotifications();
            } else {
                //notifications are disabled for the app, so send the user to the system settings
                _talkToServer.set(false);
                showGoToSettings(this);
            }

        } else {
            UiUtil.showInProcessOfRequest(AccountSettingsActivity.this);
        }
    }

    /**
     * Flips the status first. If the device already has both a sender id and a PN token, it is
     * saved at once. Otherwise push registration is started, and the WPRegistrationComplete
     * broadcast reports the result. _pnFlip allows one registration at a time. In both branches
     * the phonebook gets the login org id only when the flipped status is ON.
     */
    private void coreTogglePushNotifications() {
        flipPnStatus();

        //we need to check the device right away to see if these data points are valid
        String senderId = ThisDevice.getInstance().getSenderId();
        String pnToken = ThisDevice.getInstance().getPnToken();
        if (!StringUtil.isNullOrEmpty(senderId) && !StringUtil.isNullOrEmpty(pnToken)) {
            //we just save
            saveDevice();

            //add the appropriate login id to phonebook
            if (ThisDevice.getInstance().getPnStatus() == Device.PnStatus.ON) {
                PhoneBookService.addLoginOrgId();
            }

        } else {
            //it's not allowed to send multiple requests of this type
            if (!_pnFlip.getAndSet(true)) {
                //we need to request those things, and once we know we successfully gave it, we can save the device
                //that's when it's appropriate to let the user do another thing
                DeviceService.IOnPlayServiceNotAvailable noServiceCallback = new DeviceService.IOnPlayServiceNotAvailable() {
                    // Clears both _pnFlip and the request lock after undoing the flip, so another
                    // toggle can start.
                    @Override
                    public void onPlayServicesNotFound() {
                        //flip the status back since push notifications can't be set up
                        flipPnStatus();
                        _pnFlip.set(false);
                        //go ahead and turn this back off to false
                        _talkToServer.set(false);
                    }
                };

                //we initialize here; we'll get the information back from DeviceService
                DeviceService.initForPushNotifications(this, true, noServiceCallback);

                //add the appropriate login id to phonebook
                if (ThisDevice.getInstance().getPnStatus() == Device.PnStatus.ON) {
                    PhoneBookService.addLoginOrgId();
                }
            } else {
                //flip right back since that's not allowed
                flipPnStatus();
                // Reached when a registration is already pending. The new flip is undone, and
                // _pnFlip is cleared along with the lock.
                _pnFlip.set(false);
                //go ahead and turn this back off to false
                _talkToServer.set(false);
            }
        }
    }

    /**
     * Use this to display an alert that redirects users to a screen where they can fix the notification permission if it was previously denied.
     *
     * @param context required for the AlertDialog builder
     */
    public void showGoToSettings(Context context) {
        // The title is empty and the message includes the app name. Yes opens the system app
        // details page for this package through a package: URI; No and dismiss do nothing.
        DialogUtil.showYesNoDialog(context, "", getString(R.string.wp_pn_not_allowed_message, getString(R.string.app_name)),
                getString(R.string.wp_pn_go_to_settings_button), getString(R.string.wp_pn_nevermind_button), new DialogUtil.IOnTwoButtonClickListener() {
                    @Override
                    public void onYesClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onNoClick(DialogInterface dialogInterface, int which) { }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) { }
        });
    }

    /**
     * Does nothing until preferences are loaded. The email address and phone number are passed to
     * the preferences screen, and onActivityResult handles its result under
     * NOTIFICATIONS_REQUEST_CODE.
     */
    @Override
    public void launchUpdateNotificationPreferences() {
        GetPatientPreferencesResponse notificationPrefs = getNotificationPreferences();
        if (notificationPrefs != null) {
            Intent notificationPreferencesIntent = NotificationPreferencesActivity.makeIntent(this, notificationPrefs.getEmailAddress(), notificationPrefs.getPhoneNumber());
            startActivityForResult(notificationPreferencesIntent, NOTIFICATIONS_REQUEST_CODE);
        }
    }

    @Override
    public void launchChangePassword() {
        startActivity(PasswordChangeActivity.makePasswordChangeIntent(this, PasswordChangeActivity.PasswordChangeType.PasswordReset));
    }

    @Override
    public void launchPersonalize() {
        // Builds an epichttp URL from the personalize deep link mode and passes it to
        // DeepLinkManager with no extra data.
        DeepLinkManager.launchActivityForEpicHttpDeepLink(this, "epichttp://" + DeepLinkManager.DeepLinkType.MOBILE_PERSONALIZE.getMode(), null);
    }

    /**
     * Acts on the current setting. When base setup is enabled, it turns the switch off, clears the
     * user flag, stops monitoring all appointments and sends an
     * APPOINTMENT_ARRIVAL_SETTING_CHANGED broadcast. Otherwise it opens onboarding if that has not
     * been seen, or else the permissions screen, and onActivityResult turns the switch on only
     * when that screen returns RESULT_OK.
     */
    @Override
    public void didToggleAppointmentArrivalSwitch() {

        if (LocationUtil.isAppointmentArrivalBaseSetupEnabled(this)) {
            _displayFragment.changeAppointmentArrivalState(false);

            LocationUtil.setAppointmentArrivalFeatureEnabledByUser(false);
            AppointmentArrivalMonitoringManager.stopMonitoringAllAppointments(this);
            Intent intent = new Intent("APPOINTMENT_ARRIVAL_SETTING_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else {
            // Show the onboarding if it hasn't been seen yet, otherwise go straight to the permission requests

            UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            Intent componentIntent = ComponentActivity.makeIntent(this, LocationUtil.hasSeenAppointmentArrivalOnboarding()
                    ? AppointmentArrivalPermissionsFragment.getInstance(userContext)
                    : AppointmentArrivalOnboardingFragment.getInstance(userContext), false, false);
            startActivityForResult(componentIntent, REQUEST_CODE_APPOINTMENT_ARRIVAL_SETUP);

        }
    }

    /**
     * Returns without action when no authentication component is registered. The opt-in fragment
     * gets the two-factor information, which is null when no loading fragment exists. An OK result
     * is handled like a notification preferences result.
     */
    @Override
    public void launchTwoFactorOptIn() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null) {
            return;
        }

        UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        Intent componentIntent = ComponentActivity.makeIntent(this,
                authenticationComponentAPI.getFragmentForTwoFactorOptIn(userContext, getTwoFactorInformation()), false, false);
        startActivityForResult(componentIntent, REQUEST_CODE_TWO_FACTOR_OPT_IN);
    }

    /**
     * Started without a request code, so nothing is fetched again when onboarding finishes.
     */
    @Override
    public void launchTwoFactorOnboarding() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null) {
            return;
        }

        UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        Intent componentIntent = ComponentActivity.makeIntent(this,
                authenticationComponentAPI.getFragmentForTwoFactorOnboarding(userContext), false, false);
        startActivity(componentIntent);
    }

    @Override
    public void launchManageMyAccounts() {
        startActivity(WebCommunityManageMyAccountsActivity.makeIntent(this));
    }

    /**
     * Opens the screen only when the family access feature is enabled; otherwise the intent stays
     * null and nothing happens.
     */
    @Override
    public void launchFamilyAccess() {
        Intent familyAccessIntent = null;

        //check to make sure the feature is enabled
        if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled()) {
            familyAccessIntent = WebFamilyAccessActivity.makeIntent(this);
        }

        if (familyAccessIntent != null) {
            startActivity(familyAccessIntent);
        }
    }


    /**
     * Does nothing when the MyChartRef component, the user context or its user is missing. The
     * default person is stored per user identifier.
     */
    @Override
    public void setDefaultPerson(String newDefaultPatientId) {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null) {
            return;
        }
        UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        if (userContext == null || userContext.getUser() == null) {
            return;
        }
        componentAPI.setDefaultPersonWprId(userContext.getUser().getIdentifier(), newDefaultPatientId);
    }

    /**
     * Reads the stored default id for the current user and returns the person in the user's person
     * list with that identifier. Returns null when the component, user or list is missing, or when
     * no person matches. Example: stored id P2 with persons P1 and P2 returns P2.
     */
    @Override
    public IPEPerson getDefaultPerson() {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null) {
            return null;
        }
        UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        if (userContext == null || userContext.getUser() == null) {
            return null;
        }
        String defaultPatientId = componentAPI.getDefaultPersonWprId(userContext.getUser().getIdentifier());
        if (userContext.getPersonList() != null) {
            for (IPEPerson person : userContext.getPersonList()) {
                if (person.getIdentifier().equals(defaultPatientId)) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Verifies Push Notifications is on for the current Android device
     */
    public static boolean doesCurrentDeviceHasPushOn(List<Device> otherDevicesList) {
        // Compares each entry with ThisDevice using Device.equals and reports the PN status of the
        // first match. An empty list or no match gives false.
        Device currentDevice = ThisDevice.getInstance();
        //find the current device in the list
        for (Device device : otherDevicesList) {
            if (device.equals(currentDevice)) {
                return device.getPnStatus() == Device.PnStatus.ON;
            }
        }
        return false;
    }

}
