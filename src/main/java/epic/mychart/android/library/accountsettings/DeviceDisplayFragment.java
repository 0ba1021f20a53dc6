/*
 * Builds an account settings screen as a fragment: a vertical list of optional setting rows, then
 * a this-device section, an other-devices section and a remove-all button, each added only when
 * its feature check passes. The host activity supplies all data and handles every action through
 * IAccountSettingsSource, bound in onAttach and cleared in onDetach. onClick routes clicks to that
 * source by view id. Views that later need updating are kept in fields, and the host calls
 * removeDevice, removeAllDevices, saveThisDevice and changeAppointmentArrivalState to patch the
 * built view in place instead of rebuilding it.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.fragments.CustomDialogFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.personalize.LegacyPersonalizeService;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every row, so all click handling lives in onClick and depends
 * on each clickable view having its own id.
 */
public class DeviceDisplayFragment extends MyChartFragment implements View.OnClickListener {

    /**
     * Contract the host activity must implement, or onAttach throws. The getters supply everything
     * shown, and the remaining methods receive the user's actions, so the fragment holds no
     * settings state beyond its views.
     */
    public interface IAccountSettingsSource {
        /**
         * May return null; the fragment then shows no this-device section and leaves it out of the
         * device count.
         */
        Device getThisDevice();

        /**
         * Must return a list, not null: onCreateView and removeDevice call size() on the result
         * without a check.
         */
        List<Device> getOtherDevices();

        /**
         * May return null; onCreateView then shows an empty response instead.
         */
        GetPatientPreferencesResponse getNotificationPreferences();

        /**
         * May return null, which keeps the two-factor row hidden.
         */
        IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation();

        void toggleFingerprint();

        void togglePushNotifications();

        void tryChangePasscode();

        void togglePasscode();

        void tryRemoveDevice(Device device);

        void tryRemoveAllDevices();

        void launchManageMyAccounts();

        void launchFamilyAccess();

        void launchChangePassword();

        void launchUpdateNotificationPreferences();

        /**
         * Called when the appointment arrival row is tapped; the fragment does not change the
         * switch itself, changeAppointmentArrivalState does.
         */
        void didToggleAppointmentArrivalSwitch();

        void launchPersonalize();

        /**
         * Null means no default person, which gives the row its "choose" title and hides its
         * subtitle.
         */
        IPEPerson getDefaultPerson();

        /**
         * Receives the chosen person's identifier, or null when the user picks the option that
         * removes the default.
         */
        void setDefaultPerson(String identifier);

        void launchTwoFactorOptIn();

        void launchTwoFactorOnboarding();
    }

    /**
     * Host bound in onAttach and nulled in onDetach; onCreateView, onResume, onClick and the
     * host-called update methods check it before use.
     */
    private IAccountSettingsSource _source;
    /**
     * Pn switch, null unless the push notifications row was built, so every update of it is
     * null-checked.
     */
    private SwitchCompat _pnCompoundButton;
    /**
     * Passcode and fingerprint switches stay null when secondary login is not allowed or no
     * fingerprint hardware is found, so the update methods check them for null.
     */
    private SwitchCompat _passcodeToggle;
    private SwitchCompat _twoFactorSwitch;
    /**
     * Icon and switch of the appointment arrival row, null unless that row was built;
     * changeAppointmentArrivalState updates both.
     */
    private ImageView _appointmentArrivalIcon;
    private SwitchCompat _appointmentArrivalSwitch;
    private SwitchCompat _fingerprintToggle;
    private TextView _passcodeChangeText;
    /**
     * Row of the this-device section, paired with its header field below; saveThisDevice treats
     * null as the section being absent and decides from that whether to build it.
     */
    private View _thisDeviceView;
    /**
     * The family access, manage-accounts and Pn rows serve as anchors: inflateThisDevice inserts
     * the this-device section right after the first of them present, in that order of preference.
     */
    private View _familyAccessView;
    private View _manageMyAccountsView;
    /**
     * Remove-all button, nulled when taken down so saveThisDevice can tell whether to add it back.
     */
    private View _removeAll;
    private View _updateView;
    private View _defaultPersonView;
    private View _pnView;

    /**
     * _root is the inflated layout returned from onCreateView and the parent of the empty view;
     * _parentView is the container inside it that holds every row, and stays null when only the
     * empty view is shown.
     */
    private ViewGroup _root;
    private ViewGroup _parentView;
    /**
     * Header above the other devices, null while none are listed; its text switches between "my
     * devices" and "my other devices" as the this-device section comes and goes.
     */
    private TextView _otherHeaderView;
    private TextView _thisDeviceHeaderView;
    /**
     * Rows of the other devices, tracked so removeOtherDevicesSection can take all of them down at
     * once.
     */
    private final List<View> _otherDeviceViews = new ArrayList<>();

    public static DeviceDisplayFragment newInstance() {
        return new DeviceDisplayFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that lacks the interface fails here at attach time rather than on the first
        // click or data read.
        if (context instanceof IAccountSettingsSource) {
            _source = (IAccountSettingsSource) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " +
                    IAccountSettingsSource.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps later clicks and host calls from reaching a detached host;
        // the null checks elsewhere depend on it.
        _source = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sanity check
        if(_source == null) { return null; }
        // Inflated without attaching to the container, since the framework attaches the returned
        // view itself.
        _root = (ViewGroup)inflater.inflate(R.layout.wp_act_device, container, false);

        // Fetch all relevant device and notification preferences data.
        Device thisDevice = _source.getThisDevice();
        List<Device> otherDevices = _source.getOtherDevices();
        // Example: two other devices plus a non-null this device give 3, which later enables the
        // remove-all button.
        int numberOfDevices = otherDevices.size() + (thisDevice != null ? 1 : 0);
        GetPatientPreferencesResponse notificationPreferences = _source.getNotificationPreferences();

        //Fall back to an empty response when no notification preferences are available.
        GetPatientPreferencesResponse notificationPrefsToDisplay = (notificationPreferences == null ? new GetPatientPreferencesResponse() : notificationPreferences);
        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo = _source.getTwoFactorInformation();

        // The empty view is used only when Pn is unavailable, no device exists and secondary login
        // is disabled; in that case _parentView is never set and no rows are built.
        if (!DeviceService.isPnFeatureAvailable() && numberOfDevices == 0 && Session.isSecondaryLoginDisabled()) {
            inflateEmptyView(inflater);
        } else {
            _parentView = _root.findViewById(R.id.wp_device_container);
            inflateAllViews(inflater, thisDevice, otherDevices, numberOfDevices, notificationPrefsToDisplay, twoFactorInfo);
        }

        //Return view
        return _root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the Pn state on every resume because isPnOn also depends on the system
        // notification setting, which can change while the fragment is paused; skipped when the Pn
        // row was never built.
        if (_source != null && _pnCompoundButton != null) {
            final Device thisDevice = _source.getThisDevice();
            boolean pnOn = isPnOn(thisDevice);
            _pnCompoundButton.setChecked(pnOn);
        }
    }

    /**
     * Appends rows in call order, so the order of these checks is the order on screen. Only the
     * this-device section breaks that rule, being inserted after an anchor row.
     */
    private void inflateAllViews(LayoutInflater inflater, Device thisDevice, List<Device> otherDevices,
                                 int numberOfDevices, GetPatientPreferencesResponse notifPrefs,
                                 IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo) {

        //Inflate personalize if the feature is enabled
        if(LegacyPersonalizeService.isPersonalizeFeatureEnabled()) {
            inflatePersonalizeRow(inflater);
        }

        if (DeviceService.isUpdateNotificationPreferencesAvailable()) {
            inflateNotificationPreferencesRow(inflater, notifPrefs);
        }

        if(DeviceService.isPasswordServicesFeatureAvailable()) {
            inflateChangePasswordRow(inflater);
        }

        if (shouldShowDefaultPersonSection()) {
            inflateDefaultPersonRow(inflater);
        }

        //Display the passcode and fingerprint rows only if secondary login is allowed
        if(DeviceService.isSecondaryLoginAllowed()) {
            inflatePasscodeRow(inflater, thisDevice);
            // The fingerprint row is only considered inside the secondary-login branch, after the
            // passcode row, and only when the device reports fingerprint support.
            if (DeviceUtil.isFingerprintAvailable(getActivity()))
                inflateFingerprintRow(inflater, thisDevice);
        }

        // The two-factor row needs both the authentication component's opt-in support in the
        // current context and, inside inflateTwoFactorOptInRow, an opt-in allowance from
        // twoFactorInfo.
        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext currentContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        if (authAPI.supportsTwoFactorOptIn(currentContext)) {
            inflateTwoFactorOptInRow(inflater, twoFactorInfo);
        }

        WPAccessResult accessResult = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(getContext());
        // The row is shown when monitoring is allowed and also when it is only switched off in
        // settings or missing the app permission, so the user can still see and change it; any
        // other result hides it.
        if (accessResult == WPAccessResult.ACCESS_ALLOWED ||
                accessResult == WPAccessResult.FEATURE_SETTING_DISABLED ||
                accessResult == WPAccessResult.MISSING_APP_PERMISSION) {
            inflateAppointmentArrivalRow(inflater);
        }

        if (DeviceService.isPnFeatureAvailable()) {
            inflatePushNotificationsRow(inflater, thisDevice);
        }

        //Inflate "Manage My Accounts" if it's available.
        boolean hasHomePageFeature = currentContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // Manage-accounts and family access are both hidden whenever the organization has
        // HOME_PAGE, whereas the default person row requires it.
        if (CommunityUtil.isCommunityManageMyAccountsFeatureAvailable() && !hasHomePageFeature) {
            inflateManageMyAccountsRow(inflater);
        }

        if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !hasHomePageFeature) {
            inflateFamilyAccessRow(inflater);
        }

        //Inflate this device (if necessary) and then all other devices.
        boolean thisDeviceInflated = inflateThisDevice(inflater, thisDevice);
        // Called after inflateThisDevice so the header label can say whether a this-device section
        // exists. At that point _otherHeaderView is still null, so the this-device position comes
        // only from the anchor rows or falls back to appending.
        inflateOtherDevices(inflater, otherDevices, thisDeviceInflated);

        //Inflate the "remove all devices" button if more than one device is active.
        if (numberOfDevices > 1) {
            // Example: one other device and this device give 2, so the button appears; this device
            // alone gives 1 and no button.
            inflateRemoveAllButton(inflater);
        }
    }

    /**
     * Adds a single header before the first device, then one appended row per device. An empty or
     * null list adds no header and leaves _otherHeaderView null.
     */
    private void inflateOtherDevices(LayoutInflater inflater, List<Device> otherDevices, boolean thisDeviceInflated) {
        if(otherDevices != null) {
            boolean dividerInflated = false;
            for (Device other : otherDevices) {
                if(!dividerInflated) {
                    //If this device was just inflated, then we want it to say "my other devices".
                    //If not, then the box will just say "my devices".
                    int labelId = thisDeviceInflated ? R.string.wp_device_myotherdevices : R.string.wp_device_mydevices;
                    _otherHeaderView = UiUtil.inflateListHeader(inflater, _parentView, labelId);
                    dividerInflated = true;
                }

                //Inflate each other device beneath the divider/label.
                _otherDeviceViews.add(inflateListRow(inflater, _parentView, other, -1));
            }
        }
    }

    /**
     * Inserts a header and the device row at a computed position and returns whether anything was
     * added. With no anchor row, the position is the other devices' header, so this device lands
     * above it, or -1 to append. Example: a family access row at child index 5 gives insertIndex
     * 6, so the header goes to 6 and the row to 7, right below it.
     */
    private boolean inflateThisDevice(LayoutInflater inflater, Device thisDevice) {
        boolean thisDeviceInflated = false;
        if (thisDevice != null) {
            int insertIndex;
            if (_familyAccessView != null) {
                insertIndex = _parentView.indexOfChild(_familyAccessView);
                insertIndex++;
            } else if (_manageMyAccountsView != null) {
                insertIndex = _parentView.indexOfChild(_manageMyAccountsView);
                insertIndex++;
            } else if (_pnView == null) {
                // This branch matters when saveThisDevice calls in later, by which time the other
                // devices' header may already exist.
                insertIndex = (_otherHeaderView != null) ? _parentView.indexOfChild(_otherHeaderView) : -1;
            } else {
                insertIndex = _parentView.indexOfChild(_pnView);
                insertIndex++;
            }

            _thisDeviceHeaderView = UiUtil.inflateListHeader(inflater, _parentView,
                    R.string.wp_device_thisdevice, insertIndex);
            // The row must follow its header: with -1 both are appended in turn, otherwise the row
            // takes the slot right after the header's index.
            if (insertIndex < 0) {
                _thisDeviceView = inflateListRow(inflater, _parentView, thisDevice, -1);
            } else {
                _thisDeviceView = inflateListRow(inflater, _parentView, thisDevice, insertIndex + 1);
            }
            thisDeviceInflated = true;
        }
        return thisDeviceInflated;
    }

    /**
     * The title comes from CustomStrings and is tinted only when the organization has a theme; the
     * icon is always filtered to black.
     */
    private void inflateChangePasswordRow(LayoutInflater inflater) {
        View changePasswordGroup = inflater.inflate(R.layout.wp_act_password_change_row, _parentView, false);
        changePasswordGroup.findViewById(R.id.wp_password_change_row).setOnClickListener(this);
        TextView tv = changePasswordGroup.findViewById(R.id.wp_change_password_textview);
        tv.setText(CustomStrings.get(getContext(), CustomStrings.StringType.PasswordResetTitle));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            tv.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        ImageView changePasswordIcon = changePasswordGroup.findViewById(R.id.wp_change_password_icon);
        changePasswordIcon.setColorFilter(AndroidApi.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);
        _parentView.addView(changePasswordGroup);
    }

    /**
     * Same pattern as the change-password row: a themed title, a black icon, and a click that
     * reaches launchPersonalize.
     */
    private void inflatePersonalizeRow(LayoutInflater inflater) {
        View personalizeGroup = inflater.inflate(R.layout.wp_act_personalize_row, _parentView, false);
        personalizeGroup.findViewById(R.id.wp_personalize_row).setOnClickListener(this);
        TextView tv = personalizeGroup.findViewById(R.id.wp_personalize_textview);
        tv.setText(getString(R.string.wp_personalize_title));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            tv.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        ImageView personalizeIcon = personalizeGroup.findViewById(R.id.wp_personalize_icon);
        personalizeIcon.setColorFilter(AndroidApi.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);
        _parentView.addView(personalizeGroup);
    }

    /**
     * Kept in _defaultPersonView so updateDefaultPersonRow can refill its title and subtitle
     * later; the first fill happens right after the row is added.
     */
    private void inflateDefaultPersonRow(LayoutInflater inflater) {
        _defaultPersonView = inflater.inflate(R.layout.wp_act_default_person_row, _parentView, false);
        _defaultPersonView.findViewById(R.id.wp_default_person_setting_container).setOnClickListener(this);
        TextView tv = _defaultPersonView.findViewById(R.id.wp_default_person_rowlabel);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            tv.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        ImageView defaultPersonIcon = _defaultPersonView.findViewById(R.id.wp_default_person_icon);
        defaultPersonIcon.setColorFilter(AndroidApi.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);
        _parentView.addView(_defaultPersonView);
        updateDefaultPersonRow();
    }

    /**
     * Adds nothing when twoFactorInfo is null or opt-in is not allowed, leaving _twoFactorSwitch
     * null. The switch shows the current opted-in state, a container click opens opt-in, and a
     * click on the description opens onboarding instead.
     */
    private void inflateTwoFactorOptInRow(LayoutInflater inflater, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo) {
        if (twoFactorInfo == null || !twoFactorInfo.allowOptIn()) {
            // Do not show the two factor opt in row if opting in is not allowed
            return;
        }
        View twoFactorSettingGroup = inflater.inflate(R.layout.wp_act_two_factor_opt_in_row, _parentView, false);
        twoFactorSettingGroup.findViewById(R.id.wp_two_factor_opt_in_setting_container).setOnClickListener(this);
        _twoFactorSwitch = twoFactorSettingGroup.findViewById(R.id.wp_two_factor_opt_in_setting_switch);
        _twoFactorSwitch.setChecked(twoFactorInfo.isOptedIn());
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            com.brivitra.patientengagement.core.utilities.UiUtil.applyColorToSwitch(_twoFactorSwitch, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        TextView description = twoFactorSettingGroup.findViewById(R.id.wp_two_factor_opt_in_setting_description);
        // The description is the body text, a space, and the onboarding button's label, which is
        // tinted only when a theme exists; the whole text view is the click target, not just the
        // tinted part.
        SpannableStringBuilder descriptionSpannable = new SpannableStringBuilder();
        descriptionSpannable.append(getString(R.string.wp_two_factor_opt_in_setting_description));
        descriptionSpannable.append(" ");
        SpannableString learnMoreSpannable = new SpannableString(getString(R.string.wp_two_factor_onboarding_button));
        if (theme != null) {
            learnMoreSpannable.setSpan(new ForegroundColorSpan(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)), 0, learnMoreSpannable.length(), 0);
        }
        descriptionSpannable.append(learnMoreSpannable);

        description.setText(descriptionSpannable);
        description.setOnClickListener(this);
        _parentView.addView(twoFactorSettingGroup);
    }

    /**
     * Sets the switch and icon from the stored base-setup flag, then lets the theme color the
     * switch; the description wording differs when the session uses Bluetooth beacons.
     */
    private void inflateAppointmentArrivalRow(LayoutInflater inflater) {
        View appointmentArrivalRow = inflater.inflate(R.layout.wp_apt_arrival_preferences, _parentView, false);
        View container = appointmentArrivalRow.findViewById(R.id.wp_apt_arrival_setting_container);
        container.setOnClickListener(this);
        _appointmentArrivalIcon = appointmentArrivalRow.findViewById(R.id.wp_apt_arrival_setting_switch_icon);
        _appointmentArrivalSwitch = container.findViewById(R.id.wp_apt_arrival_setting_switch);
        // Must come after both fields are assigned, since changeAppointmentArrivalState skips any
        // view that is still null.
        changeAppointmentArrivalState(LocationUtil.isAppointmentArrivalBaseSetupEnabled(getContext()));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            com.brivitra.patientengagement.core.utilities.UiUtil.applyColorToSwitch(_appointmentArrivalSwitch,
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        TextView descriptionTextView = appointmentArrivalRow.findViewById(R.id.wp_appointment_arrival_setting_description);
        if (Session.isUsingBluetoothBeacons()) {
            descriptionTextView.setText(R.string.wp_appointment_arrival_setting_description_bluetooth);
        } else {
            descriptionTextView.setText(R.string.wp_appointment_arrival_setting_description);
        }
        _parentView.addView(appointmentArrivalRow);
    }

    /**
     * Shows the contact email and phone in one formatted string, replacing each one with "---"
     * when it is null or empty.
     */
    private void inflateNotificationPreferencesRow(LayoutInflater inflater, GetPatientPreferencesResponse getNotificationResp) {
        //Inflate the layout
        _updateView = inflater.inflate(R.layout.wp_act_notification_preferences, _parentView, false);
        _updateView.findViewById(R.id.wp_update_container).setOnClickListener(this);

        TextView updateEmailPhonePreview = _updateView.findViewById(R.id.wp_update_email_and_phone_preview);
        final String email = getNotificationResp.getEmailAddress();
        final String phone = getNotificationResp.getPhoneNumber();
        final String previewEmail = StringUtil.isNullOrEmpty(email) ? "---" : email;
        final String previewPhone = StringUtil.isNullOrEmpty(phone) ? "---" : phone;

        TextView textView = _updateView.findViewById(R.id.wp_update_textview);
        updateEmailPhonePreview.setText(getString(R.string.wp_notification_contact_display,
                previewEmail, previewPhone));
        //If we are not inflating the password reset setting, make this the bottom spacing row
        View marginBottom = _updateView.findViewById(R.id.wp_margin_bottom);
        if(!DeviceService.isPasswordServicesFeatureAvailable()){
            marginBottom.setVisibility(View.VISIBLE);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            // The margin takes the theme's background color, while the title takes the tint color.
            marginBottom.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _parentView.addView(_updateView);
    }

    /**
     * Stores the row in _pnView as an anchor for the this-device section and keeps the switch for
     * onResume and saveThisDevice. The listener is on the container, so a tap only asks the source
     * to toggle.
     */
    private void inflatePushNotificationsRow(LayoutInflater inflater, Device thisDevice) {
        final View pushNotificationsRow = inflater.inflate(R.layout.wp_act_push_notifications, _parentView, false);
        View containerView = pushNotificationsRow.findViewById(R.id.wp_push_checkcontainer);
        _pnCompoundButton = pushNotificationsRow.findViewById(R.id.wp_push_check);
        boolean pnOn = isPnOn(thisDevice);
        _pnCompoundButton.setChecked(pnOn);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            com.brivitra.patientengagement.core.utilities.UiUtil.applyColorToSwitch(_pnCompoundButton,
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        containerView.setOnClickListener(this);
        _parentView.addView(pushNotificationsRow);
        _pnView = pushNotificationsRow;
    }

    /**
     * The change-passcode text is visible only while the passcode is on, and both it and the
     * switch are set from isPasscodeOn before the row is added. Unlike the fingerprint row, the
     * switch itself receives the clicks.
     */
    private void inflatePasscodeRow(LayoutInflater inflater, Device thisDevice) {
        View passcodeInfoGroup = inflater.inflate(R.layout.wp_act_passcode_row, _parentView, false);
        View changePasscode = passcodeInfoGroup.findViewById(R.id.wp_passcode_change_group);
        _passcodeChangeText = passcodeInfoGroup.findViewById(R.id.wp_passcode_change);
        _passcodeToggle = passcodeInfoGroup.findViewById(R.id.wp_passcode_toggle);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _passcodeChangeText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        updatePasscodeRow(isPasscodeOn());
        if (theme != null) {
            com.brivitra.patientengagement.core.utilities.UiUtil.applyColorToSwitch(_passcodeToggle,
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        _passcodeToggle.setOnClickListener(this);
        changePasscode.setOnClickListener(this);
        _parentView.addView(passcodeInfoGroup);
    }

    /**
     * The initial state comes from isFingerprintOn; clicks go to the whole row, and later changes
     * arrive through updateFingerprintRow.
     */
    private void inflateFingerprintRow(LayoutInflater inflater, Device thisDevice) {
        View fingerPrintGroup = inflater.inflate(R.layout.wp_act_fingerprint_row, _parentView, false);
        View lockWithFingerPrint = fingerPrintGroup.findViewById(R.id.wp_fingerprint_row);
        _fingerprintToggle = fingerPrintGroup.findViewById(R.id.wp_fingerprint_toggle);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            com.brivitra.patientengagement.core.utilities.UiUtil.applyColorToSwitch(_fingerprintToggle,
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        _fingerprintToggle.setChecked(isFingerprintOn());
        lockWithFingerPrint.setOnClickListener(this);
        _parentView.addView(fingerPrintGroup);
    }

    /**
     * Adds one device row at index, where -1 appends. A null or empty name shows the
     * unknown-device string.
     */
    private View inflateListRow(LayoutInflater inflater, ViewGroup parent, Device device, int index) {
        View rowView = inflater.inflate(R.layout.wp_act_device_row, parent, false);

        TextView deviceRow = rowView.findViewById(R.id.wp_MyDeviceRowTitle);
        ImageButton removeDevice = rowView.findViewById(R.id.wp_RemoveDeviceButton);

        String deviceName = device.getName();
        deviceName = (StringUtil.isNullOrEmpty(deviceName) ? getString(R.string.wp_device_unknowndevice) : deviceName);
        deviceRow.setText(deviceName);

        // The Device stored under this key is what onClick hands back to tryRemoveDevice.
        removeDevice.setTag(R.id.wp_key_tag_device, device);
        removeDevice.setOnClickListener(this);

        // The id tag lets removeDevice find this row with findViewWithTag, which matches tags by
        // equals.
        rowView.setTag(device.getId());
        parent.addView(rowView, index);
        return rowView;
    }

    /**
     * Held in _removeAll so it can be removed once fewer than two devices remain; its text uses
     * the theme's negative color.
     */
    private void inflateRemoveAllButton(LayoutInflater inflater) {
        _removeAll = inflater.inflate(R.layout.wp_act_delete_button, _parentView, false);
        _removeAll.setOnClickListener(this);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        Button button = _removeAll.findViewById(R.id.wp_device_removeallloginstext);
        if (theme != null) {
            button.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        }
        _parentView.addView(_removeAll);
    }

    /**
     * Kept in _manageMyAccountsView as the second-choice anchor for the this-device section.
     */
    private void inflateManageMyAccountsRow(LayoutInflater inflater) {
        //Inflate the layout
        final View manageMyAccountsRow = inflater.inflate(R.layout.wp_act_community_manage_my_accounts, _parentView, false);
        TextView textView = manageMyAccountsRow.findViewById(R.id.wp_community_manage_my_accounts_row_subtitle);
        textView.setText(R.string.wp_community_link_my_accounts_account_settings_row_subtitle);

        View containerView = manageMyAccountsRow.findViewById(R.id.wp_community_manage_my_accounts_container);
        containerView.setOnClickListener(this);

        _parentView.addView(manageMyAccountsRow);
        _manageMyAccountsView = manageMyAccountsRow;
    }

    private void inflateFamilyAccessRow(LayoutInflater inflater) {
        View familyAccessRow = inflater.inflate(R.layout.wp_act_family_access_row, _parentView, false);
        TextView subTitle = familyAccessRow.findViewById(R.id.wp_family_access_subtitle_row);
        // Uses the brand name from the session, or the app_name resource when that is null or
        // empty.
        String myChartAppName = StringUtil.isNullOrEmpty(Session.getMyChartBrandName()) ? getString(R.string.app_name) : Session.getMyChartBrandName();
        subTitle.setText(getString(R.string.wp_family_access_row_subtitle, myChartAppName));

        View containerView = familyAccessRow.findViewById(R.id.wp_family_access_container);
        containerView.setOnClickListener(this);

        _parentView.addView(familyAccessRow);
        // Kept as the first-choice anchor for the this-device section.
        _familyAccessView = familyAccessRow;
    }

    /**
     * True only when the system allows notifications for the app and this device exists with
     * status ON. Example: status ON but notifications blocked in system settings gives false.
     */
    private boolean isPnOn(Device thisDevice) {
        boolean notificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        boolean devicePnOn = (thisDevice != null) && thisDevice.getPnStatus() == Device.PnStatus.ON;
        return notificationsEnabled && devicePnOn;
    }

    /**
     * Passcode counts as on only when the stored username matches the session's ignoring case and
     * both a token and a passcode are stored, so a stored login for another user reads as off.
     */
    private boolean isPasscodeOn() {
        String username = ThisDevice.readUsername();
        String token = ThisDevice.readToken();
        String passcode = ThisDevice.readPasscode();

        return StringUtil.equalIgnoreCase(Session.getUsername(), username) && !StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(passcode);
    }

    /**
     * Same username and token checks as isPasscodeOn, plus the stored fingerprint flag in place of
     * the passcode.
     */
    private boolean isFingerprintOn() {
        String username = ThisDevice.readUsername();
        String token = ThisDevice.readToken();
        boolean isEnabled = ThisDevice.readFingerprintEnabled();

        return StringUtil.equalIgnoreCase(Session.getUsername(), username) && !StringUtil.isNullOrEmpty(token) && isEnabled;
    }

    /**
     * Both conditions are required: the organization has HOME_PAGE and the user has proxy
     * subjects.
     */
    private boolean shouldShowDefaultPersonSection() {
        UserContext currentContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        //if HOME_PAGE feature is not turned on then return false ;
        if (!currentContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) return false;
        //the section is only shown if the user has proxy subjects.
        if (!currentContext.hasProxySubjects()) return false;
        return true;
    }

    /**
     * Each view is null-checked because the passcode row may not exist; turning the passcode off
     * hides the change text with GONE so it takes no space.
     */
    private void updatePasscodeRow(boolean isPasscodeOn) {
        if (_passcodeToggle != null) {
            _passcodeToggle.setChecked(isPasscodeOn);
        }
        if (_passcodeChangeText == null) {
            return;
        }
        if (isPasscodeOn) {
            _passcodeChangeText.setVisibility(View.VISIBLE);
        } else {
            _passcodeChangeText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the fingerprint row was not built.
     */
    private void updateFingerprintRow(boolean isFingerprintOn) {
        if (_fingerprintToggle != null) {
            _fingerprintToggle.setChecked(isFingerprintOn);
        }
    }

    /**
     * Refills the row from the source's default person. The title depends on whether the user has
     * a patient, using the CustomStrings patient titles if so and the account string resources
     * otherwise; with no default person the subtitle is emptied and hidden.
     */
    private void updateDefaultPersonRow() {
        if (_defaultPersonView == null) {
            return;
        }
        UserContext currentContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        //if user context is null then leave the row as it is.
        if (currentContext == null || currentContext.getUser() == null) return;

        IPEPerson defaultPerson = _source.getDefaultPerson();
        TextView title = _defaultPersonView.findViewById(R.id.wp_default_person_rowlabel);
        TextView subtitle = _defaultPersonView.findViewById(R.id.wp_default_person_subtitle);
        if (defaultPerson != null) {
            if (currentContext.getUser().getPatient() != null) {
                title.setText(CustomStrings.get(getContext(), CustomStrings.StringType.ChangeDefaultPatient));
            } else {
                title.setText(R.string.wp_account_settings_change_default_person_setting_title_account);
            }
            String name = defaultPerson.getNickname(getContext(), true);
            subtitle.setText(getString(R.string.wp_account_settings_current_default_person_setting_text, name));
            subtitle.setVisibility(View.VISIBLE);
        } else {
            if (currentContext.getUser().getPatient() != null) {
                title.setText(CustomStrings.get(getContext(), CustomStrings.StringType.ChooseDefaultPatient));
            } else {
                title.setText(R.string.wp_account_settings_choose_default_person_setting_title_account);
            }
            subtitle.setText("");
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Handle user selection of Device Display actions.
     *
     * @param view View which initiated this method.
     */
    @Override
    public void onClick(View view) {
        // Ignore clicks while not attached to a source.
        if (_source == null) { return; }

        // Each id maps to one source call, except the default person row, which opens a local
        // dialog; an unmatched id does nothing.
        if (view.getId() == R.id.wp_push_checkcontainer) {
            _source.togglePushNotifications();
        } else if (view.getId() == R.id.wp_device_removealllogins) {
            _source.tryRemoveAllDevices();
        } else if (view.getId() == R.id.wp_RemoveDeviceButton) {
            // The Device comes from the tag set in inflateListRow.
            _source.tryRemoveDevice((Device) view.getTag(R.id.wp_key_tag_device));
        } else if (view.getId() == R.id.wp_update_container) {
            _source.launchUpdateNotificationPreferences();
        } else if (view.getId() == R.id.wp_apt_arrival_setting_container) {
            _source.didToggleAppointmentArrivalSwitch();
        } else if (view.getId() == R.id.wp_password_change_row) {
            _source.launchChangePassword();
        } else if(view.getId() == R.id.wp_personalize_row){
            _source.launchPersonalize();
        } else if (view.getId() == R.id.wp_passcode_change_group) {
            _source.tryChangePasscode();
        } else if (view.getId() == R.id.wp_passcode_toggle) {
            ((CompoundButton) view).toggle(); //undo the switch's own toggle; the source decides the state
            _source.togglePasscode();
        } else if (view.getId() == R.id.wp_fingerprint_row) {
            _source.toggleFingerprint();
        } else if(view.getId() == R.id.wp_community_manage_my_accounts_container) {
            _source.launchManageMyAccounts();
        } else if (view.getId() == R.id.wp_family_access_container) {
            _source.launchFamilyAccess();
        } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_container) {
            _source.launchTwoFactorOptIn();
        } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_description) {
            _source.launchTwoFactorOnboarding();
        } else if(view.getId() == R.id.wp_default_person_setting_container) {
            displayChangeDefaultPersonAlert();
        }
    }
    /**
     * Lists every person in the user's context by nickname, then a final option that removes the
     * default. Choices map back by position: with three persons, indexes 0 to 2 select a person
     * and index 3 clears the default.
     */
    private void displayChangeDefaultPersonAlert() {
        UserContext currentContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());

        CustomDialogFragment fragment = CustomDialogFragment.newInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        fragment.setBuilder(builder);
        builder.setTitle(R.string.wp_account_settings_default_person_alert_title);

        //Here we create the options of the select default person Alert
        //First add all the persons from the users context
        List<CharSequence> items = new ArrayList<>();
        for (int i=0; i < currentContext.getPersonList().size(); i++) {
            items.add(currentContext.getPersonList().get(i).getNickname(getContext(), true));
        }
        //Add another option for No Default Person.
        items.add(getString(R.string.wp_account_settings_default_person_remove_button));
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            // The person list is read again at click time, and any index at or past its size
            // counts as removing the default.
            if (which < currentContext.getPersonList().size()) {
                onUpdateDefaultPerson(currentContext.getPersonList().get(which));
            } else {
                onUpdateDefaultPerson(null);
            }
        };
        builder.setItems(items.toArray(new CharSequence[]{}), clickListener);
        builder.setNegativeButton(R.string.wp_generic_cancel, null);
        // Shown through CustomDialogFragment, which holds the prepared builder.
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Pass the user selected new Default Person to the source and refresh the row.
     * @param newSelectedDefaultPerson the selected person, or null to clear the default person
     */
    private void onUpdateDefaultPerson(IPEPerson newSelectedDefaultPerson) {
        // Passes only the identifier to the source, then refreshes the row from what
        // getDefaultPerson returns.
        if(newSelectedDefaultPerson != null) {
            _source.setDefaultPerson(newSelectedDefaultPerson.getIdentifier());
        } else {
            _source.setDefaultPerson(null);
        }
        updateDefaultPersonRow();
    }

    /**
     * Performs the actual removal of a device from the UI, given its id.
     *
     * @param deviceId String representing the id of the device to be removed.
     */
    void removeDevice(String deviceId) {
        // Counts from the source are taken as what remains. Example: this device present and no
        // other devices left give a total of 1, so the other-devices header and rows go and the
        // remove-all button is dropped. Nothing happens while detached.
        if (_source != null) {
            Device thisDevice = _source.getThisDevice();
            int otherDevicesCount = _source.getOtherDevices().size();

            // First, remove this device from the view if it is no longer present.
            if (thisDevice == null) {
                // Hands off to saveThisDevice, which removes the this-device section and turns off
                // the Pn, passcode and fingerprint switches when the source has no device.
                removeThisDevice();
            }

            // Remove this other device from the view.
            View rowToRemove = _parentView.findViewWithTag(deviceId);
            // Null when no row carries this id tag, in which case nothing is removed.
            if (rowToRemove != null) {
                _parentView.removeView(rowToRemove);
            }

            // If we've removed all other devices, remove the label too.
            if (otherDevicesCount == 0) {
                // Also drops the remove-all button and clears the tracked rows and header.
                removeOtherDevicesSection();
            }

            // If there are now less than 2 devices remaining, then no need for the "Remove All" button.
            int totalDevices = otherDevicesCount + (thisDevice != null ? 1 : 0);
            if (totalDevices < 2) {
                removeRemoveAllButton();

                // If there are no devices remaining, show the empty view instead.
                if (totalDevices < 1 && Session.isSecondaryLoginDisabled()) {
                    // Reached only with no devices left and secondary login disabled, and
                    // inflateEmptyView still requires Pn to be unavailable.
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    inflateEmptyView(inflater);
                }
            }
        }
    }

    /**
     * Adds the empty text to _root, not to _parentView, so it sits beside any rows still present;
     * nothing is added while Pn is available.
     */
    private void inflateEmptyView(LayoutInflater inflater) {
        // Only show the empty view when Push Notifications is not available
        if (!DeviceService.isPnFeatureAvailable()) {
            TextView tv = (TextView) inflater.inflate(R.layout.wp_empty_text_view, _root, false);
            tv.setText(R.string.wp_device_empty);
            _root.addView(tv);
        }
    }

    private void removeRemoveAllButton() {
        // Repeat calls find _removeAll null and do nothing.
        if (_removeAll != null) {
            _parentView.removeView(_removeAll);
            _removeAll = null;
        }
    }

    /**
     * Resets the tracking fields along with the views, so inflateOtherDevices or saveThisDevice
     * can later tell that the section is gone.
     */
    private void removeOtherDevicesSection() {
        removeRemoveAllButton();
        for (View view : _otherDeviceViews) {
            _parentView.removeView(view);
        }
        _otherDeviceViews.clear();
        if (_otherHeaderView != null) {
            _parentView.removeView(_otherHeaderView);
            _otherHeaderView = null;
        }
    }

    private void removeThisDevice() {
        // Relies on saveThisDevice reading a null device from the source to take the section down.
        saveThisDevice();
    }

    /**
     * Performs the removal of other devices (and this) from the UI.
     */
    void removeAllDevices() {
        // Clears the other-devices section first, then lets saveThisDevice match the this-device
        // section to the source, then adds the empty view if Pn is unavailable.
        removeOtherDevicesSection();
        saveThisDevice();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflateEmptyView(inflater);
    }

    /**
     * Performs the update of this device data to the UI. If the device data is null, this device's row is removed
     * and the passcode, fingerprint and push notification switches are turned off.
     */
    void saveThisDevice() {
        // With a device present, rebuilds a missing this-device section, restores the remove-all
        // button when other devices exist, and relabels the other header "my other devices". The
        // Pn switch here follows only the device's status, and the passcode and fingerprint
        // switches are re-read from storage.
        if (_source != null) {
            Device thisDevice = _source.getThisDevice();
            if (thisDevice != null) {
                if (_thisDeviceView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // The other devices' header may exist by now, so with no anchor row this
                    // device is placed above it.
                    inflateThisDevice(inflater, thisDevice);

                    //Inflate the remove all button if there is at least one other device.
                    if(_removeAll == null && _source.getOtherDevices().size() > 0){
                        inflateRemoveAllButton(inflater);
                    }
                    if (_otherHeaderView != null){
                        _otherHeaderView.setText(R.string.wp_device_myotherdevices);
                    }
                }

                if (Device.PnStatus.ON.equals(thisDevice.getPnStatus())) {
                    if (_pnCompoundButton != null) {
                        _pnCompoundButton.setChecked(true);
                    }
                } else {
                    if (_pnCompoundButton != null) {
                        _pnCompoundButton.setChecked(false);
                    }
                }

                updatePasscodeRow(isPasscodeOn());
                updateFingerprintRow(isFingerprintOn());

            } else {
                if (_pnCompoundButton != null) {
                    _pnCompoundButton.setChecked(false);
                }
                if (_thisDeviceView != null) {
                    _parentView.removeView(_thisDeviceView);
                    // The header goes with the row, and the other header is relabelled "my
                    // devices" because no this-device section sits before it now.
                    _parentView.removeView(_thisDeviceHeaderView);
                    _thisDeviceView = null;
                    _thisDeviceHeaderView = null;
                    if (_otherHeaderView != null) {
                        _otherHeaderView.setText(R.string.wp_device_mydevices);
                    }
                }
                updatePasscodeRow(false);
                updateFingerprintRow(false);
            }
        }
    }

    /**
     * Updates the Arrival Switch state and changes the icon between active and inactive.
     */
    public void changeAppointmentArrivalState(boolean arrivalEnabled){
        // Each view is optional, so the method does nothing for a row that was not built. Enabling
        // shows the animated active icon and starts it through Animatable; disabling shows the
        // static inactive icon.
        if (_appointmentArrivalSwitch != null) {
            _appointmentArrivalSwitch.setChecked(arrivalEnabled);
        }

        if (_appointmentArrivalIcon != null) {
            if(arrivalEnabled) {
                _appointmentArrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_active_animated);
                ((Animatable)_appointmentArrivalIcon.getDrawable()).start();
            } else {
                _appointmentArrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_inactive);
            }
        }
    }
}
