/*
 * Fills the observables of a provider and department section of future-appointment details from
 * one Appointment, and turns map and call taps into delegate calls. populate sets or clears each
 * field it handles, so one instance can be repopulated for another appointment; inpatient visits
 * clear every department field. The department coordinates are kept privately, not in an
 * observable. The tap handlers read the address and phone number back from the observables and
 * resolve them with a Context before they call the delegate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.Session;

//This class provides display info for providers and departments information
// Also is a source of UI events
public class ProviderDepartmentViewModel implements IFutureDetailsSectionViewModel {
    public final PEChangeObservable<StringBox> _providerNameInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _providerTypeStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _departmentStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _arrivalInfoStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _addressStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _arrivalInstructionsInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _phoneNumberInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<IProviderImageSource> _providerImageSourceObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> _callButtonInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> _mapButtonInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _callButtonAccessibilityStringObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _mapButtonAccessibilityStringObservable = new PEChangeObservable<>(null);
    /**
     * Starts true, and no code here changes it.
     */
    public final PEChangeObservable<Boolean> _shouldCollapseArrivalInstructions = new PEChangeObservable<>(true);

    /**
     * Set only in the non-inpatient branch of populate; null when there is no primary department
     * or the visit is inpatient, and then tappedMapButton does nothing.
     */
    private LatLng _departmentCoordinates; //For launching maps
    private IProviderDepartmentViewModelDelegate _delegate;

    /**
     * An object that does not implement the delegate interface is ignored, and any earlier
     * delegate stays in place.
     */
    @Override
    public void setSectionDelegate(Object sectionDelegate) {
        if (sectionDelegate instanceof IProviderDepartmentViewModelDelegate) {
            setDelegate((IProviderDepartmentViewModelDelegate) sectionDelegate);
        }
    }

    public void setDelegate(IProviderDepartmentViewModelDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void populate(final FutureDetailsSectionViewModelPopulator populator) {
        populate(populator._appointment);
    }

    /**
     * Returns early when shouldDisplaySection is false, leaving every observable as it was. When
     * there is no primary provider, the provider name and type observables also keep their earlier
     * values.
     */
    public void populate(Appointment appointment) {
        Provider primaryProvider = appointment.getPrimaryProvider();
        Department primaryDepartment = appointment.getPrimaryDepartment();

        if (!shouldDisplaySection(appointment)) {
            return;
        }

        //Populate Provider Info
        if (primaryProvider != null) {
           String providerName = primaryProvider.getName();
           _providerNameInfoObservable.setValue(new StringBox.ConcreteStringBox(providerName));

           // Set the string saying that a given provider is an admitting provider.
           if (appointment.isInpatientContext() && !StringUtils.isNullOrWhiteSpace(providerName) && !appointment.isHovPreadmission()) {
                // If the appointment is inpatient context, and the provider is not null or empty then show the admitting provider string.
               _providerTypeStringInfoObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_provider_is_admitting_provider));
           } else {
               // In all other cases we will set the provider type string to be blank/null. This is to ensure no re-use.
               _providerTypeStringInfoObservable.setValue(null);
           }
        }

        //Populate Department Info
        if (appointment.isInpatientContext()) {
            //Department info all not applicable, clear the info
            _departmentStringInfoObservable.setValue(null);
            // Inpatient visits clear all department, map and arrival fields, including the
            // coordinates, so tappedMapButton returns at once.
            _departmentCoordinates = null;
            _addressStringInfoObservable.setValue(null);
            _mapButtonInfoObservable.setValue(null);
            _mapButtonAccessibilityStringObservable.setValue(null);
            _arrivalInfoStringInfoObservable.setValue(null);
            _arrivalInstructionsInfoObservable.setValue(null);
        } else {
            //Department Title
            if(AppointmentDisplayManager.shouldDisplayDepartment(appointment)){
                _departmentStringInfoObservable.setValue(new StringBox.ConcreteStringBox(primaryDepartment.getName()));
            } else {
                _departmentStringInfoObservable.setValue(null);
            }

            //Map Button
            if (primaryDepartment == null) {
                _departmentCoordinates = null;
            } else {
                _departmentCoordinates = primaryDepartment.getArrivalCoordinates();
            }

            // A null or blank display address clears the address and both map fields together, so
            // the map button never appears without an address.
            String displayAddress = AppointmentDisplayManager.getDepartmentDisplayAddress(appointment);

            if (StringUtils.isNullOrWhiteSpace(displayAddress)) {
                _addressStringInfoObservable.setValue(null);
                _mapButtonInfoObservable.setValue(null);
                _mapButtonAccessibilityStringObservable.setValue(null);
            } else {
                _addressStringInfoObservable.setValue(new StringBox.ConcreteStringBox(displayAddress));

                // Do we have the privileges to get driving directions?
                if (Session.getCurrentPatient().hasSecurityPoint("DRIVINGDIRECTIONS")) {
                    IconTextButtonViewModel iconTextButtonViewModel = new IconTextButtonViewModel(
                            new StringBox.StringResourceBox(R.string.wp_future_appointment_map_button_title),
                            R.drawable.wp_icon_directions);
                    _mapButtonInfoObservable.setValue(iconTextButtonViewModel);
                    // Use different accessibility string for ED visits
                   int resId = appointment.isUpcomingED() ? R.string.wp_visit_acc_map_button_string : R.string.wp_appointment_acc_map_button_string;
                   // The display address is passed as the format argument, so the accessibility
                   // text names the destination; upcoming ED visits use a different resource.
                   _mapButtonAccessibilityStringObservable.setValue(new StringBox.StringResourceBox(resId, displayAddress));
                } else{
                   _mapButtonInfoObservable.setValue(null);
                   _mapButtonAccessibilityStringObservable.setValue(null);
                }
            }

            //Arrival Info
            _arrivalInfoStringInfoObservable.setValue(new StringBox.ConcreteStringBox(AppointmentDisplayManager.getArrivalLocation(appointment)));

            //Arrival Instructions
            _arrivalInstructionsInfoObservable.setValue(new StringBox.ConcreteStringBox(AppointmentDisplayManager.getArrivalInstructions(appointment)));
        }

        //Phone Number
        if(AppointmentDisplayManager.shouldDisplayPhone(appointment)){
            // The phone number goes into the visible text and into the call button's accessibility
            // string as the format argument.
            String phoneNumber = appointment.getPrimaryPhone();
            _phoneNumberInfoObservable.setValue(new StringBox.ConcreteStringBox(phoneNumber));

            //Get Call button
            IconTextButtonViewModel iconTextButtonViewModel = new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_call_button_title),
                    R.drawable.wp_icon_call);
            _callButtonInfoObservable.setValue(iconTextButtonViewModel);
            _callButtonAccessibilityStringObservable.setValue(new StringBox.StringResourceBox(R.string.wp_appointment_acc_call_button_string, phoneNumber));
        } else{
            _phoneNumberInfoObservable.setValue(null);
            _callButtonInfoObservable.setValue(null);
            _callButtonAccessibilityStringObservable.setValue(null);
        }

        //Provider Image
        if(ProviderImageView.canLoadProviderImage(primaryProvider)){
            _providerImageSourceObservable.setValue(primaryProvider);
        } else{
            _providerImageSourceObservable.setValue(null);
        }
    }

    public static boolean shouldDisplaySection(final FutureDetailsSectionViewModelPopulator populator) {
        return shouldDisplaySection(populator._appointment);
    }

    /**
     * Rules in order: inpatient visits with procedures are hidden; a non-blank provider name shows
     * the section; otherwise only outpatient visits with a non-blank department name show it. For
     * example, an inpatient visit with no procedures and no provider name returns false even if it
     * has a department.
     */
    public static boolean shouldDisplaySection(final Appointment appointment) {
        // Do not show provider and department information for procedures in inpatient context.
        if (appointment.isInpatientContext() && appointment.getProcedureCount() > 0) {
            return false;
        }
        Provider primaryProvider = appointment.getPrimaryProvider();
        if(!StringUtils.isNullOrWhiteSpace(primaryProvider == null ? null : primaryProvider.getName())){
            return true;
        } else if(!appointment.isInpatientContext()){
            Department department = appointment.getPrimaryDepartment();
            return !StringUtils.isNullOrWhiteSpace(department == null ? null : department.getName());
        }
        return false;
    }

    /**
     * Needs a non-blank resolved address, non-null coordinates and a delegate; if any is missing
     * the tap does nothing.
     */
    public void tappedMapButton(Context context) {
        StringBox departmentAddressStringBox = _addressStringInfoObservable.getValue();
        if (departmentAddressStringBox == null) {
            return;
        }

        String address = departmentAddressStringBox.getString(context);
        if (!StringUtils.isNullOrWhiteSpace(address) && _departmentCoordinates != null && _delegate != null) {
            _delegate.launchMaps(address, _departmentCoordinates);
        }
    }

    /**
     * Resolves the stored phone box with the given Context and calls the delegate only for a
     * non-blank number.
     */
    public void tappedCallButton(Context context) {
        StringBox phoneNumberStringBox = _phoneNumberInfoObservable.getValue();
        if (phoneNumberStringBox == null) {
            return;
        }

        String phoneNumber = phoneNumberStringBox.getString(context);
        if (!StringUtils.isNullOrWhiteSpace(phoneNumber) && _delegate != null) {
            _delegate.callPhoneNumber(phoneNumber);
        }
    }

    /**
     * Callbacks for the map and call buttons; launchMaps receives the display address as its
     * query.
     */
    public interface IProviderDepartmentViewModelDelegate {
        void launchMaps(String query, LatLng departmentCoordinates);
        void callPhoneNumber(String phoneNumber);
    }
}
