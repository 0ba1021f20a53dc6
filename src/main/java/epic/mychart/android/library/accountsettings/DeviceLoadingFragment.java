package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceLoadingFragment extends MyChartFragment {
    private IAccountSettingsLoadingListener _listener;
    private Device _thisDevice;
    private List<Device> _otherDevices = new ArrayList<>(); // Other devices that are registered for the current users
    private GetPatientPreferencesResponse _notificationPreferences;
    private IAuthenticationComponentAPI.ITwoFactorInformation _twoFactorInformation;
    private boolean _hasLoadedDeviceList;
    private boolean _hasLoadedNotificationPreferences;
    private boolean _hasLoadedTwoFactorInformation;

    /**
     * Interface for listening to parent activity or fragments
     */
    public interface IAccountSettingsLoadingListener {
        void onLoadDevicesComplete(Device currentDevice, List<Device> otherDevices);

        void onLoadNotificationPreferencesComplete(GetPatientPreferencesResponse preferences);

        void onLoadTwoFactorInformationComplete(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation);

        /**
         * Called when a task fails; the flag tells whether to show an error dialog for it
         */
        void handleFailedTask(CallInformation callInformation, boolean showErrorDialog);
    }

    /***
     * Create a new instance
     */
    public static DeviceLoadingFragment newInstance() {
        return new DeviceLoadingFragment();
    }

    /***
     * Ensure the parent activity has implemented IAccountSettingsLoadingListener callback methods
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The attaching context must implement the listener, otherwise attaching fails with
        // ClassCastException.
        if (!(activity instanceof IAccountSettingsLoadingListener)) {
            throw new ClassCastException(activity.toString() + " must implement " + IAccountSettingsLoadingListener.class.getName());
        }
        _listener = (IAccountSettingsLoadingListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    /***
     * Retain the fragment, so it won't be recreated by the system when the configuration changes
     * In this way, the loaded data (instance variables in this fragment) can be reused
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs only once, so data is not reloaded on
        // configuration changes.
        setRetainInstance(true);
        loadData();
    }

    /***
     * Load the devices, notification preferences and two factor information
     */
    private void loadData() {
        loadDevices();

        if (DeviceService.isUpdateNotificationPreferencesAvailable()) {
            loadNotificationPreferences();
        }

        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext currentUserContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        // Two factor information is requested only when a user context exists and the
        // authentication component supports opt-in.
        if (currentUserContext != null && authenticationComponentAPI.supportsTwoFactorOptIn(currentUserContext)) {
            loadTwoFactorInformation(authenticationComponentAPI, currentUserContext);
        }
    }

    /***
     * Load devices, and assign devices to member variables including the current device and other devices
     */
    private void loadDevices() {
        DeviceService.loadDevices(new DeviceService.IDeviceLoading() {
            @Override
            public void onDeviceNotLoaded(CallInformation callInformation) {
                // The listener is null between onDetach and the next onAttach. Results are still
                // kept in the fields, so the reattached activity can read them through the
                // getters.
                if (_listener != null) {
                    _listener.handleFailedTask(callInformation, true);
                }
            }

            @Override
            public void onDeviceLoaded(ObjectList<Device> devices) {
                for (Device device : devices.getObjectList()) {
                    // A server entry equal to this device is copied into the ThisDevice singleton,
                    // and _thisDevice then refers to that singleton. If no entry matches,
                    // _thisDevice stays null and the listener receives null as the current device.
                    if (device.equals(ThisDevice.getInstance())) {
                        ThisDevice.getInstance().copy(device);
                        _thisDevice = ThisDevice.getInstance();
                        // The status reported by the server is written to storage so it matches
                        // the loaded device.
                        Device.setPnStatusToStorage(_thisDevice.getPnStatus());
                    } else {
                        _otherDevices.add(device);
                    }
                }

                // The flag is set before the callback, so the listener already sees
                // hasLoadedDeviceList() return true.
                _hasLoadedDeviceList = true;

                if (_listener != null) {
                    _listener.onLoadDevicesComplete(_thisDevice, _otherDevices);
                }
            }
        });
    }

    /***
     * This method is used to load the patient's notification preferences
     */
    private void loadNotificationPreferences() {
        DeviceService.getPatientPreferences(new DeviceService.IGetPatientPreferences() {
            @Override
            public void onGetPatientPreferences(GetPatientPreferencesResponse preferences) {
                _notificationPreferences = preferences;
                _hasLoadedNotificationPreferences = true;
                if (_listener != null) {
                    _listener.onLoadNotificationPreferencesComplete(_notificationPreferences);
                }
            }

            @Override
            public void onServerError(CallInformation callInformation) {
                // If we fail to load the patient's notification preferences, we report null preferences to the listener
                _hasLoadedNotificationPreferences = true;
                if (_listener != null) {
                    _listener.onLoadNotificationPreferencesComplete(null);
                }
            }
        });
    }

    /**
     * This method is used to load the patient's two factor information for notification preferences.
     */
    private void loadTwoFactorInformation(IAuthenticationComponentAPI authenticationComponentAPI, UserContext currentUserContext) {
        authenticationComponentAPI.loadTwoFactorInformation(currentUserContext, new OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>() {
            @Override
            public void onWebServiceComplete(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
                _twoFactorInformation = twoFactorInformation;
                _hasLoadedTwoFactorInformation = true;
                if (_listener != null) {
                    _listener.onLoadTwoFactorInformationComplete(_twoFactorInformation);
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // If we fail to load the patient's two factor information, we report null to the listener
                _hasLoadedTwoFactorInformation = true;
                if (_listener != null) {
                    _listener.onLoadTwoFactorInformationComplete(null);
                }
            }
        });
    }

    /***
     * Reload all data, once the previous load has finished
     */
    public void reloadData() {
        // Calls made while any load is still pending are ignored. Otherwise an earlier response
        // could land in the freshly reset fields.
        if (!hasLoadedAllData()) {
            return;
        }
        _thisDevice = null;
        // A new list is assigned instead of clearing the old one, so any list already passed to
        // the listener or returned by getOtherDevices keeps its contents.
        _otherDevices = new ArrayList<>();
        _hasLoadedDeviceList = false;
        _notificationPreferences = null;
        _hasLoadedNotificationPreferences = false;
        _twoFactorInformation = null;
        _hasLoadedTwoFactorInformation = false;

        loadData();
    }

    /***
     * This method returns the device that is logged in on the current user's account
     */
    public Device getThisDevice() {
        return _thisDevice;
    }

    /***
     * This method returns the devices that are registered for the current users
     */
    public List<Device> getOtherDevices() {
        return _otherDevices;
    }

    /***
     * This method returns the patient's notification preferences
     */
    public GetPatientPreferencesResponse getNotificationPreferences() {
        return _notificationPreferences;
    }

    /**
     * This method returns the patient's two factor information.
     */
    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation() {
        return _twoFactorInformation;
    }

    public boolean hasLoadedAllData() {
        return hasLoadedDeviceList() && hasLoadedNotificationPreferences() && hasLoadedTwoFactorInformation();
    }

    public boolean hasLoadedDeviceList() {
        return _hasLoadedDeviceList;
    }

    public boolean hasLoadedNotificationPreferences() {
        // When the feature is unavailable, loadData never requests preferences, so this reports
        // loaded instead of waiting forever.
        if (DeviceService.isUpdateNotificationPreferencesAvailable()) {
            return _hasLoadedNotificationPreferences;
        }
        return true;
    }

    public boolean hasLoadedTwoFactorInformation() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext currentUserContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
        // This mirrors the condition in loadData. When two factor opt-in is unsupported, nothing
        // is requested, so this reports loaded.
        if (currentUserContext != null && authenticationComponentAPI.supportsTwoFactorOptIn(currentUserContext)) {
            return _hasLoadedTwoFactorInformation;
        }
        return true;
    }

    /***
     * This method is used to turn on/off push notifications for this device and store the new status
     */
    public void flipPNStatus() {
        // With no current device, this adopts the ThisDevice singleton and always turns
        // notifications on, whatever its previous status.
        if (_thisDevice == null) {
            // Flip the status to on if the local variable is null
            _thisDevice = ThisDevice.getInstance();
            _thisDevice.setPnStatus(Device.PnStatus.ON);
        } else if (_thisDevice.getPnStatus() == Device.PnStatus.ON) {
            // Flips the status to be off
            _thisDevice.setPnStatus(Device.PnStatus.OFF);
        } else {
            // Flips the status to be on
            _thisDevice.setPnStatus(Device.PnStatus.ON);
        }

        // The stored status is updated after every flip so it matches _thisDevice.
        Device.setPnStatusToStorage(_thisDevice.getPnStatus());
    }

    /***
     * This method is used to delete the devices
     * It will remove the device on this account and go over the device list to remove the other device on the current user's account
     */
    public void removeDevice(Device device) {
        if (device.equals(ThisDevice.getInstance())) {
            // Removing this device turns push notifications off, stores OFF, and drops the
            // passcode and fingerprint login methods.
            _thisDevice = null;
            device.setPnStatus(Device.PnStatus.OFF);
            Device.setPnStatusToStorage(Device.PnStatus.OFF);
            ThisDevice.removePasscodeLoginMethod(getContext());
            ThisDevice.removeFingerprintLoginMethod(getContext());
        } else {
            // Iterating backwards keeps the indexes valid while removing, so every entry equal to
            // the device is removed, not just the first.
            for (int i = _otherDevices.size() - 1; i >= 0; i--) {
                if (device.equals(_otherDevices.get(i))) {
                    _otherDevices.remove(i);
                }
            }
        }
    }

    /***
     * This method is used to remove all the devices registered
     */
    public void removeAllDevices() {
        // Clears the existing list in place, unlike reloadData, so holders of the list see it
        // emptied.
        _otherDevices.clear();
        _thisDevice = null;
        Device.setPnStatusToStorage(Device.PnStatus.OFF);
        ThisDevice.removePasscodeLoginMethod(getContext());
        ThisDevice.removeFingerprintLoginMethod(getContext());
    }

    /***
     * This method is used to save the device
     */
    public void saveThisDevice() {
        if (_thisDevice == null) {
            // This only adopts the singleton when no device is set. An existing device and its
            // push status are left unchanged.
            _thisDevice = ThisDevice.getInstance();
        }
    }
}
