/*
 * Runs a setup screen where the user turns on Bluetooth (only when beacons are in use) and
 * location access, then either enables or declines arrival detection. Two flags,
 * _isBluetoothEnabled and _isLocationEnabled, hold the current readiness. They are set in onStart,
 * by the Bluetooth state receiver, by the permission listener, by the location-settings callbacks
 * and by onActivityResult, and most of these paths end in updateViewState, which redraws both
 * cards and the enable button. Either bottom button ends the flow through finishWorkflow, which
 * informs the listener and finishes the host activity with a result code.
 */
package epic.mychart.android.library.location.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.interfaces.IAppointmentArrivalSetupListener;
import epic.mychart.android.library.location.interfaces.ILocationServicesSettingsRequestListener;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A fragment that when added to an activity presents the user with the permissions required for a user's device to
 *   detect that they are approaching a clinic.
 */
public class AppointmentArrivalPermissionsFragment extends Fragment {

    private TextView _instructionsTextView;

    /**
     * Whole Bluetooth section. onCreateView hides it when beacons are not used, but its child
     * views still exist and updateBluetoothCard keeps updating them.
     */
    private View _bluetoothCard;
    private ImageView _bluetoothIcon;
    private TextView _bluetoothTextView;
    private BottomButton _turnOnBluetoothButton;
    /**
     * Shown in place of the turn-on button once Bluetooth is on; updateBluetoothCard always makes
     * one of the two visible and the other gone.
     */
    private View _bluetoothConfirmationView;
    private TextView _bluetoothConfirmationTextView;
    private Button _bluetoothLearnMoreButton;

    private ImageView _locationIcon;
    private TextView _locationTextView;
    private BottomButton _turnOnLocationButton;
    private View _locationConfirmationView;
    private TextView _locationConfirmationTextView;
    private Button _locationLearnMoreButton;

    private BottomButton _enableButton;
    private Button _declineButton;

    /**
     * Visible only while location is not ready, on Q and above, with fine location already
     * granted, which is the while-using case that still lacks background access.
     */
    private LinearLayout _locationWarningContainer;
    private ImageView _locationWarningIcon;
    private TextView _locationWarningTextView;

    /**
     * Key under which getInstance stores the user context; getUserContext reads it back from the
     * same key.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";
    /**
     * Request code sent with the location-settings resolution intent; onActivityResult matches it
     * to learn whether the user turned location services on.
     */
    private static final int REQUEST_LOCATION_SERVICE_ACCESS = 999;

    /**
     * Both flags start false, so the enable button stays disabled until onStart or a callback
     * shows that the matching feature is ready.
     */
    private boolean _isBluetoothEnabled;
    private boolean _isLocationEnabled;

    /**
     * Assigned in onAttach only when the host context implements each interface, so either may
     * stay null; every use below checks for null first.
     */
    private IComponentHost _componentHost;
    private IAppointmentArrivalSetupListener _setupListener;

    /**
     * Non-null only when onCreate registered it, which is how onDestroy knows whether there is
     * anything to unregister.
     */
    private BroadcastReceiver _bluetoothStateReceiver;

    /**
     * Stores the user context in the fragment arguments rather than a field, so it is kept when
     * the fragment is recreated and is read back for theming and for the brand name in the
     * learn-more dialogs.
     */
    public static AppointmentArrivalPermissionsFragment getInstance(@NonNull UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts are guarded by instanceof, so a host that implements neither interface leaves
        // both fields null instead of throwing.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }

        if (context instanceof IAppointmentArrivalSetupListener) {
            _setupListener = (IAppointmentArrivalSetupListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup Bluetooth state changed listener
        if (Session.isUsingBluetoothBeacons()) {
            // Listens for adapter on/off transitions so the Bluetooth card updates while the
            // screen is open, for example after the user comes back from system Bluetooth
            // settings.
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            _bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveBluetoothStateUpdate(intent);
                }
            };
            // Registered on the context rather than through the local broadcast manager, because
            // the adapter state broadcast comes from the system, not from inside the app.
            getContext().registerReceiver(_bluetoothStateReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_apt_arrival_permissions_fragment, container, false);

        // Map the views
        _instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);

        _bluetoothCard = view.findViewById(R.id.wp_bluetooth_card);
        _bluetoothIcon = view.findViewById(R.id.wp_bluetooth_image_view);
        _bluetoothTextView = view.findViewById(R.id.wp_bluetooth_text_view);
        _turnOnBluetoothButton = view.findViewById(R.id.wp_turn_on_bluetooth_button);
        _bluetoothConfirmationView = view.findViewById(R.id.wp_bluetooth_confirmation_view);
        _bluetoothConfirmationTextView = view.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        _bluetoothLearnMoreButton = view.findViewById(R.id.wp_bluetooth_learn_more_button);

        _locationIcon = view.findViewById(R.id.wp_location_image_view);
        _locationTextView = view.findViewById(R.id.wp_location_text_view);
        _turnOnLocationButton = view.findViewById(R.id.wp_turn_on_location_button);
        _locationConfirmationView = view.findViewById(R.id.wp_location_confirmation_view);
        _locationConfirmationTextView = view.findViewById(R.id.wp_location_confirmation_text_view);
        _locationLearnMoreButton = view.findViewById(R.id.wp_location_learn_more_button);

        _enableButton = view.findViewById(R.id.wp_enable_button);
        _declineButton = view.findViewById(R.id.wp_decline_button);

        _locationWarningContainer = view.findViewById(R.id.wp_location_always_permission_warning_container);
        _locationWarningIcon = view.findViewById(R.id.wp_location_always_permission_warning_icon);
        _locationWarningTextView = view.findViewById(R.id.wp_location_always_permission_warning_message);

        // setViewStrings also sets the host title, which relies on _componentHost having been
        // assigned earlier in onAttach.
        setViewStrings();

        setupOnClickListeners();

        // Theme colours are applied after the views are mapped, since applyTheme tints the icon
        // drawables and text buttons found above.
        applyTheme(view);

        // Hide the Bluetooth card when Bluetooth beacons are not used
        if (!Session.isUsingBluetoothBeacons()) {
            // The receiver in onCreate is also only registered under this same condition, so the
            // hidden card never gets live updates it would not show.
            _bluetoothCard.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Re-reads both states every time the fragment becomes visible, so changes the user made in
     * system settings while away are picked up on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Initialize Bluetooth state
        _isBluetoothEnabled = LocationUtil.isBluetoothSupportedOnDeviceAndEnabled();

        // Initialize Location state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and above the feature needs background location, so fine location alone counts
            // as not ready. checkLocationServices(false) checks without any dialogs; its callbacks
            // call updateViewState themselves if they report after the call below.
            if (PermissionUtil.checkPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // If already granted, do not need to request permission, but still need to verify Location Services
                checkLocationServices(false);
            } else {
                // If not yet granted, disable the feature
                _isLocationEnabled = false;
            }
        } else {
            // Below Q there is no separate background permission, so fine location is the only
            // permission checked.
            if (PermissionUtil.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // If already granted, do not need to request permission, but still need to verify Location Services
                checkLocationServices(false);
            } else {
                // If not yet granted, disable the feature
                _isLocationEnabled = false;
            }
        }

        // Draws the current flags right away; location may still be false here and be corrected
        // later by a settings callback.
        updateViewState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the settings-resolution request is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_LOCATION_SERVICE_ACCESS:
                // RESULT_OK means the user accepted the resolution dialog; anything else clears
                // the flag. Example: dismissing the dialog returns RESULT_CANCELED, so the flag
                // becomes false and the turn-on button shows again.
                _isLocationEnabled = resultCode == Activity.RESULT_OK;
                updateViewState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate; any exception from unregistering is caught so
        // super.onDestroy still runs.
        if (_bluetoothStateReceiver != null) {
            try {
                getContext().unregisterReceiver(_bluetoothStateReceiver);
            } catch (Exception e) {}
        }
        super.onDestroy();
    }

    /**
     * Each listener forwards to a private handler, which is why those handlers carry the
     * unused-warning suppression.
     */
    private void setupOnClickListeners() {
        // Bluetooth views
        _turnOnBluetoothButton.setOnClickListener(view -> onTurnOnBluetoothButtonClicked());
        _bluetoothLearnMoreButton.setOnClickListener(view -> onBluetoothLearnMoreButtonClicked());

        // Location views
        _turnOnLocationButton.setOnClickListener(view -> onTurnOnLocationButtonClicked());
        _locationLearnMoreButton.setOnClickListener(view -> onLocationLearnMoreButtonClicked());

        // Bottom buttons
        _enableButton.setOnClickListener(view -> onEnableButtonClicked());
        _declineButton.setOnClickListener(view -> onDeclineButtonClicked());
    }

    /**
     * Titles the host component only when one exists, then fills every label; several texts differ
     * on Q and above, where background access is required.
     */
    private void setViewStrings() {
        if (_componentHost != null) {
            _componentHost.setComponentTitle(getString(R.string.wp_appointment_arrival_permissions_activity_title));
        }
        // Instructions text view
        _instructionsTextView.setText(R.string.wp_appointment_arrival_permissions_activity_instructions);

        // Bluetooth views
        _bluetoothTextView.setText(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title);
        _bluetoothTextView.setTypeface(null, Typeface.BOLD);
        _bluetoothTextView.setContentDescription(getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_title_accessibility));
        _turnOnBluetoothButton.setText(R.string.wp_appointment_arrival_permissions_activity_turn_on_bluetooth_button_android);
        _bluetoothConfirmationTextView.setText(R.string.wp_appointment_arrival_permissions_activity_bluetooth_confirmation_android);
        _bluetoothLearnMoreButton.setText(R.string.wp_appointment_arrival_permissions_activity_learnmore_button);

        // Location Views
        _locationTextView.setText(getString(R.string.wp_appointment_arrival_permissions_activity_location_title_android));
        _locationTextView.setTypeface(null, Typeface.BOLD);

        // Setup location warning views
        String locationAlwaysStringWhileUsingOnly = getString(R.string.wp_permissions_location_Android_while_using);
        // The warning message embeds the label of the while-using choice, so it names the option
        // the user picked instead of always.
        _locationWarningTextView.setText(getString(R.string.wp_appointment_arrival_permissions_activity_location_warning_android, locationAlwaysStringWhileUsingOnly));
        // On Q and above the button text embeds the always label, the level onStart requires on
        // these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String locationAlwaysString = getString(R.string.wp_permissions_location_Android_always);
            _turnOnLocationButton.setText(getString(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android_always, locationAlwaysString));
        } else {
            _turnOnLocationButton.setText(R.string.wp_appointment_arrival_permissions_activity_turn_on_location_button_android);
        }

        String locationAlwaysString = getString(R.string.wp_permissions_location_Android_always);
        String locationConfirmationText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q and above use the "always" location permission wording
            locationConfirmationText = getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android_always, locationAlwaysString);
        } else {
            locationConfirmationText = getString(R.string.wp_appointment_arrival_permissions_activity_location_confirmation_android);
        }
        // Set once here; whether this confirmation or the turn-on button is visible is decided
        // later by updateLocationCard.
        _locationConfirmationTextView.setText(locationConfirmationText);
        _locationLearnMoreButton.setText(R.string.wp_appointment_arrival_permissions_activity_learnmore_button);

        // Bottom button views
        _enableButton.setText(R.string.wp_appointment_arrival_enable_button);
        _declineButton.setText(R.string.wp_appointment_arrival_decline_button);
    }

    /**
     * Returns early, keeping the layout's own colours, when there is no user context, organization
     * or theme.
     */
    private void applyTheme(@NonNull View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if(theme == null) {
            return;
        }

        // Background
        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Tint
        UiUtil.colorifyDrawable(_bluetoothIcon.getDrawable(), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        // The same tint colour is used for both icons and for all three text buttons, so they stay
        // visually consistent.
        _bluetoothLearnMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.colorifyDrawable(_locationIcon.getDrawable(), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        _locationLearnMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        _declineButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Warning Icon
        _locationWarningIcon.setColorFilter(Color.BLACK);
    }

    /**
     * Returns null when no arguments were set or the key is absent, for example if the fragment
     * was built without getInstance.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return null;
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onTurnOnBluetoothButtonClicked() {
        // Opens system Bluetooth settings; no result is awaited, because the state receiver
        // reports the change when the user turns Bluetooth on.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onBluetoothLearnMoreButtonClicked() {
        // Builds a two-paragraph message; only the first paragraph is formatted with the
        // organization's brand name.
        final String brandName = getUserContext().getOrganization().getMyChartBrandName();
        final String s1 = getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p1, brandName);
        final String s2 = getString(R.string.wp_appointment_arrival_permissions_activity_bluetooth_learnmore_p2);
        // Paragraphs are separated by a blank line. Example: paragraphs A and B become A, two
        // newlines, then B.
        String message = TextUtils.join("\n\n", new String[]{s1,s2});
        // Created with a null title and made cancelable; it is shown only when a component host
        // exists to launch it as an alert.
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(getContext(), getUserContext(),
                null, message, true);
        alertDialogFragment.addOKButton(getContext(), null);
        if (_componentHost != null) {
            _componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
        }
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onTurnOnLocationButtonClicked() {
        // Starts the whole user-driven chain: permission requests, a possible second request for
        // background access, then the location-services check with prompts.
        requestLocationPermissions();
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onLocationLearnMoreButtonClicked() {
        final String brandName = getUserContext().getOrganization().getMyChartBrandName();

        final String s1;
        // Q and above use a first paragraph that embeds the always label ahead of the brand name;
        // older versions format only the brand name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String locationAlwaysString = getString(R.string.wp_permissions_location_Android_always);
            s1 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1_always, locationAlwaysString, brandName);
        } else {
            s1 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_android_p1, brandName);
        }

        // The second paragraph is shared by all versions and also formatted with the brand name.
        final String s2 = getString(R.string.wp_appointment_arrival_permissions_activity_location_learnmore_p2, brandName);
        String message = TextUtils.join("\n\n", new String[]{s1,s2});
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(getContext(), getUserContext(),
                null, message, true);
        alertDialogFragment.addOKButton(getContext(), null);
        if (_componentHost != null) {
            _componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
        }
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onEnableButtonClicked() {
        // Stores the user's choice first, then sends an in-process broadcast with the action
        // APPOINTMENT_ARRIVAL_SETTING_CHANGED announcing the change.
        LocationUtil.setAppointmentArrivalFeatureEnabledByUser(true);

        Intent intent = new Intent("APPOINTMENT_ARRIVAL_SETTING_CHANGED");
        if(getContext() != null) {
            // The broadcast is skipped when the fragment has no context, but location updates and
            // the finish below still run.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        // Start updating the user's location
        LocationGoogleApiBridge.getInstance(getContext()).startUpdatingLocation();

        // Finishes with true so the listener and the activity result both report that the feature
        // was enabled.
        finishWorkflow(true);
    }

    @SuppressWarnings("unused") // Used for lambda
    private void onDeclineButtonClicked() {
        // Declining only ends the flow with false; no stored setting is changed here.
        finishWorkflow(false);
    }

    private void onReceiveBluetoothStateUpdate(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra defaults to ERROR, which counts as off, as do turning-on, turning-off
        // and off; only STATE_ON sets the flag to true.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        _isBluetoothEnabled = (state == BluetoothAdapter.STATE_ON);

        updateViewState();
    }

    private void requestLocationPermissions() {
        // The permission helper takes this activity type, so on any other host nothing is
        // requested and the card stays as it is.
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }

        String[] locationPermissions;
        // Q requests background location together with fine location in one request. R and above
        // request fine location first and background location in a separate, later request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !PermissionUtil.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Example on R and above: the first tap asks for fine location only; once granted, the
            // listener below finds background missing and calls this method again, which now takes
            // the next branch and asks for background alone.
            locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            locationPermissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Request both Fine Location and Background Location permissions
            locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            // Below Q only fine location exists, so it is requested alone.
            locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }

        // The denied behaviour and the two string resources are handed to the helper; the listener
        // below maps each outcome onto _isLocationEnabled.
        PermissionUtil.checkAndRequestForPermissions((MyChartActivity) getActivity(), locationPermissions,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title, R.string.wp_appointment_arrival_permissions_activity_location_error_android,
                new PermissionUtil.IRequestPermissionListener() {
                    @Override
                    public void onAllPermissionsGranted() {
                        // On R and above, background location is requested once fine location is granted
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                && getContext() != null
                                && !PermissionUtil.checkPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            // The recursion stops: the second call requests background alone, and
                            // once it is granted this check fails and the method falls through to
                            // the services check.
                            requestLocationPermissions();
                            return;
                        }
                        // Permissions granted; Location Services still need to be verified
                        checkLocationServices(true);
                    }

                    @Override
                    public void onAllPermissionsNotGrantedRetry() {
                        // A retry outcome, a denial and a dismissal all clear the flag the same
                        // way; on Q and above with fine location granted, updateLocationCard then
                        // shows the always-permission warning.
                        _isLocationEnabled = false;
                        updateViewState();
                    }

                    @Override
                    public void onAllPermissionsNotGranted() {
                        _isLocationEnabled = false;
                        updateViewState();
                    }

                    @Override
                    public void onPermissionsDismissed() {
                        _isLocationEnabled = false;
                        updateViewState();
                    }
                });
    }

    /**
     * displayUserPrompts is true only after a user tap; from onStart it is false, so no dialogs
     * appear just because the screen was opened.
     */
    @SuppressWarnings("ConstantConditions")
    private void checkLocationServices(final boolean displayUserPrompts) {
        // When play services are not available the method returns without changing the flag or
        // redrawing the views.
        if (!DeviceService.checkPlayServices(getContext(), displayUserPrompts)) {
            return;
        }

        // The bridge reports through exactly one of the three callbacks below, each of which sets
        // the flag and redraws.
        LocationGoogleApiBridge.getInstance(getContext()).start(new ILocationServicesSettingsRequestListener() {
            @Override
            public void onLocationServicesSettingsRequestSucceed() {
                _isLocationEnabled = true;

                updateViewState();
            }

            @Override
            public void onLocationServicesSettingsRequestTryAgain(LocationSettingsResult locationSettingsResult) {
                // Without prompts, a settings problem that could be resolved is treated like a
                // failure, leaving location off.
                if (displayUserPrompts) {
                    Status status = locationSettingsResult.getStatus();

                    try {
                        // Display the dialog asking the users If they would like to turn on their location for the app
                        startIntentSenderForResult(status.getResolution().getIntentSender(), REQUEST_LOCATION_SERVICE_ACCESS, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        // If the resolution intent cannot be sent, the failure path clears the
                        // flag so the turn-on button stays visible.
                        onLocationServicesSettingsRequestFailed();
                    }
                } else {
                    onLocationServicesSettingsRequestFailed();
                }
            }

            @Override
            public void onLocationServicesSettingsRequestFailed() {
                _isLocationEnabled = false;

                updateViewState();
            }
        });
    }

    /**
     * Exits when detached, because updateEnableButton calls getString, which needs an attached
     * context; callbacks that run while detached are ignored.
     */
    private void updateViewState() {
        if (getContext() == null) {
            return;
        }

        updateBluetoothCard();

        updateLocationCard();

        updateEnableButton();
    }

    /**
     * Exactly one of the turn-on button and the confirmation is visible, chosen only by the flag.
     */
    private void updateBluetoothCard() {
        if (_isBluetoothEnabled) {
            _bluetoothConfirmationView.setVisibility(View.VISIBLE);
            _turnOnBluetoothButton.setVisibility(View.GONE);
        } else {
            _turnOnBluetoothButton.setVisibility(View.VISIBLE);
            _bluetoothConfirmationView.setVisibility(View.GONE);
        }
    }

    /**
     * The warning is only considered when location is not ready; once it is ready the warning is
     * always hidden.
     */
    private void updateLocationCard() {
        if (_isLocationEnabled) {
            _locationConfirmationView.setVisibility(View.VISIBLE);
            _turnOnLocationButton.setVisibility(View.GONE);
            _locationWarningContainer.setVisibility(View.GONE);
        } else {
            _turnOnLocationButton.setVisibility(View.VISIBLE);
            _locationConfirmationView.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    PermissionUtil.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Has only been granted "while using" but we need "always"
                _locationWarningContainer.setVisibility(View.VISIBLE);
            } else {
                // Not granted or already granted "always" permission
                _locationWarningContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button is enabled only when location is ready and Bluetooth is on or not needed;
     * otherwise its content description adds what is missing for screen readers.
     */
    private void updateEnableButton() {
        String enableButtonString = getString(R.string.wp_appointment_arrival_enable_button);
        // With beacons not in use, the Bluetooth flag is ignored, so location alone decides.
        // Example: location ready, Bluetooth off, beacons unused gives an enabled button.
        if (_isLocationEnabled &&
                (_isBluetoothEnabled || !Session.isUsingBluetoothBeacons())) {
            _enableButton.setEnabled(true);
            _enableButton.setContentDescription(enableButtonString);
        } else {
            _enableButton.setEnabled(false);
            // Branch order matters: reaching here with location ready implies Bluetooth is the
            // only gap. Example: beacons used, location ready, Bluetooth off gives the button text
            // followed by a period, a space and the Bluetooth-missing string.
            if (_isLocationEnabled) {
                // Location is on but prerequisite Bluetooth is off
                _enableButton.setContentDescription(enableButtonString + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_bluetooth_missing));
            } else if (!_isBluetoothEnabled && Session.isUsingBluetoothBeacons()) {
                // Both Bluetooth and Location are off
                _enableButton.setContentDescription(enableButtonString + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_bluetooth_missing));
            } else {
                // Only Location is missing
                _enableButton.setContentDescription(enableButtonString + ". " + getString(R.string.wp_appointment_arrival_accessibility_enable_button_location_missing));
            }
        }
    }

    /**
     * Notifies this fragment's listener, if any, that the Appointment Arrival setup workflow has finished, then directs
     * the containing activity to finish.
     * @param arrivalFeatureEnabledByUser Indicates whether the Appointment Arrival feature is enabled.
     */
    private void finishWorkflow(boolean arrivalFeatureEnabledByUser) {
        // Without an activity nothing happens at all, not even the listener call.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The listener hears the outcome before the activity result is set and the activity
        // finishes.
        if (_setupListener != null) {
            _setupListener.onAppointmentArrivalSetupWorkflowFinished(arrivalFeatureEnabledByUser);
        }

        // Set 'result' of this activity so caller knows if feature was enabled
        activity.setResult(arrivalFeatureEnabledByUser ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        // Finishing the host activity ends the flow; the result code set above carries the same
        // yes/no choice to whoever started it.
        activity.finish();
    }
}
